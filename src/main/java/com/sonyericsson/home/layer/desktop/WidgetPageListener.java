/*
 * Keeps widgets in step with pane attachment. When a pane's view is an AdvWidgetRoot, the model
 * item at that page index is read as an AdvWidgetInfo. Attaching resumes and starts the widget,
 * and detaching reports it detached to the widget manager.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;

import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.widget.AdvWidgetRoot;
import com.sonyericsson.paneview.PaneViewCallback;

final class WidgetPageListener implements PaneViewCallback {

    final DesktopController desktop;

    WidgetPageListener(DesktopController desktop) {
        this.desktop = desktop;
    }

    @Override
    public final void onViewAttached(int page, View view) {
        if (view instanceof AdvWidgetRoot) {
            // The model item at this page must hold an AdvWidgetInfo whenever its view is an
            // AdvWidgetRoot; any other info type makes the cast throw.
            AdvWidgetInfo info = (AdvWidgetInfo) desktop.desktopModel.getItem(page).getInfo();
            desktop.advWidgetManager.resumeWidget(info);
            desktop.advWidgetManager.startWidget(info);
            // The widget is focused only when the panes are not animating and no touch is active.
            if (!desktop.paneView.isInteracting() && !desktop.isTouchActive()) {
                desktop.advWidgetManager.focusWidget(info);
            }
        }
    }

    @Override
    public final void onViewDetached(int page, View view) {
        if (view instanceof AdvWidgetRoot) {
            AdvWidgetInfo info = (AdvWidgetInfo) desktop.desktopModel.getItem(page).getInfo();
            desktop.advWidgetManager.onWidgetDetached(info);
        }
    }
}
