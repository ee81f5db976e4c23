/*
 * Reacts to pane animations. At the start it asks the controller to place a default item on the
 * current pane and pauses widget updates. At the end it hides the action bar, resumes widget
 * updates and, if the pane changed, stores the new index and announces it for accessibility.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.paneview.PaneAnimationCallback;
import com.sonyericsson.xhome.R;

final class PaneChangeListener implements PaneAnimationCallback {

    final DesktopController desktop;

    PaneChangeListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onAnimationStart() {
        if (desktop.placeDefaultItem(desktop.getCurrentPane())) {
            DesktopController controller = desktop;
        }
        desktop.advWidgetManager.pauseUpdates();
    }

    @Override
    public final void onAnimationEnd() {
        desktop.hideActionBar();
        desktop.advWidgetManager.resumeUpdates();
        int currentPane = desktop.getCurrentPane();
        if (currentPane != desktop.paneIndex) {
            desktop.paneIndex = currentPane;
            if (desktop.accessibilityManager != null && desktop.accessibilityManager.isEnabled()) {
                String text = desktop.context.getString(
                        R.string.home_accessibility_desktop_pane_switched);
                // The announced pane number is one-based: index 2 out of 5 panes formats as 3 and
                // 5.
                text = String.format(text, desktop.paneIndex + 1, desktop.paneCount);
                desktop.accessibilityManager.sendEvent(
                        AccessibilityEvent.TYPE_VIEW_SCROLLED, text);
            }
        }
    }
}
