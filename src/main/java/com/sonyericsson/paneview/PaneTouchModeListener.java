/*
 * Clears the pane's focus whenever the window enters touch mode, so focus set by keys does not
 * remain; leaving touch mode is ignored.
 */
package com.sonyericsson.paneview;

import android.view.ViewTreeObserver;

final class PaneTouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
    final PaneView pane;

    PaneTouchModeListener(final PaneView p) {
        pane = p;
    }

    @Override
    public void onTouchModeChanged(final boolean isInTouchMode) {
        if (isInTouchMode) {
            pane.clearFocus();
        }
    }
}
