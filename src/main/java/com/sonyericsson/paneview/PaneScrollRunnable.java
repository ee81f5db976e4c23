/*
 * Animation tick for a PaneView: advances both dynamics to the current uptime and refreshes the
 * visible items. Once both are near rest, it settles them and ends the interaction; otherwise it
 * sets updatePending and reposts itself 10 ms later.
 */
package com.sonyericsson.paneview;

import android.os.SystemClock;

final class PaneScrollRunnable implements Runnable {
    final PaneView pane;

    PaneScrollRunnable(final PaneView p) {
        pane = p;
    }

    @Override
    public void run() {
        final long time = SystemClock.uptimeMillis();

        pane.paneDynamics.update(time);
        pane.scrollDynamics.update(time);
        pane.updateVisibleItems();

        if (pane.paneDynamics.isNear(0.001f, 0.001f) &&
                pane.scrollDynamics.isNear(0.001f, 0.001f)) {
            pane.paneDynamics.settle();
            pane.scrollDynamics.settle();
            pane.updatePending = false;
            PaneView.finishInteraction(pane);
        } else {
            pane.updatePending = true;
            pane.postDelayed(this, 10L);
        }
    }
}
