/*
 * When the panes change, posts a PostLayoutTask to the desktop's UI handler, so the
 * layout-completed work runs later on the handler rather than inside this callback.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.paneview.PaneUpdateCallback;
import com.sonyericsson.paneview.PaneView;

final class PaneLayoutListener implements PaneUpdateCallback {
    final PaneView paneView;
    final DesktopController desktop;

    PaneLayoutListener(DesktopController desktopController, PaneView paneView2) {
        desktop = desktopController;
        paneView = paneView2;
    }

    public final void onPanesChanged() {
        desktop.uiHandler.post(new PostLayoutTask(this));
    }
}
