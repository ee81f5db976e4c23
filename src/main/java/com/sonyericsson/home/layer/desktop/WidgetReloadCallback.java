/*
 * Receives the widget id allocated for a pending desktop item and completes that item. A nonzero
 * id gives the item a WidgetInfo, and id 0 removes the item from desktopModel. In both cases the
 * pane adapter is refreshed when it exists, and the desktop is then written through
 * DesktopController.writeDesktop.
 */
package com.sonyericsson.home.layer.desktop;

import android.util.Log;

import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.widget.WidgetIdListener;

/**
 * Completes a placeholder desktop item once a widget id has been allocated for providerName and
 * className.
 */
final class WidgetReloadCallback implements WidgetIdListener {
    final String className;
    final DesktopController desktop;
    final DesktopItem item;
    final String providerName;

    /**
     * str becomes providerName and str2 becomes className. The WidgetInfo built later takes them
     * in the other order, className first.
     */
    WidgetReloadCallback(DesktopController desktopController, String str, String str2, DesktopItem desktopItem) {
        desktop = desktopController;
        providerName = str;
        className = str2;
        item = desktopItem;
    }

    public final void onWidgetRemoved(int appWidgetId) {
        // A nonzero id gives the item a real WidgetInfo. Id 0 means failure: a warning is logged
        // and the item is removed. In both cases onModelChanged runs.
        if (appWidgetId != 0) {
            item.setInfo(new WidgetInfo(appWidgetId, className, providerName));
            // A null paneAdapter skips only the refresh; the model change and the write below
            // still happen.
            if (desktop.paneAdapter != null) {
                desktop.paneAdapter.notifyDataSetChanged();
            }
        } else {
            Log.w("DesktopController", "Problem adding pending widget: " + providerName);
            desktop.desktopModel.removeItem(item);
            if (desktop.paneAdapter != null) {
                desktop.paneAdapter.notifyDataSetChanged();
            }
        }
        // Runs after both branches, so a filled-in item and a removed one are both written out.
        DesktopController.writeDesktop(desktop);
    }
}
