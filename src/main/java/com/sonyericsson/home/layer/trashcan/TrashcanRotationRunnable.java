/*
 * Steps the lid spring every 20 ms until it settles, redrawing each time. At rest, a lid near
 * closed reports the item trashed and clears the drop, and an open lid reports hover enter.
 */
package com.sonyericsson.home.layer.trashcan;

import android.os.SystemClock;

final class TrashcanRotationRunnable implements Runnable {
    final TrashcanView view;
    TrashcanRotationRunnable(final TrashcanView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.rotationSpring.update(SystemClock.uptimeMillis());
        if (!view.rotationSpring.isNear(0.01f, 0.01f)) {
            view.postDelayed(this, 20);
        } else {
            if (view.listener != null) {
                // Position 0 is closed and 1 is open (hide pins 0, resetLid pins 1), so 0.5
                // separates the two. The spring is restarted at 0 and the move updater removed,
                // which stops any leftover flight.
                if (view.rotationSpring.getPosition() < 0.5f) {
                    view.listener.onItemTrashed();
                    view.dragController = null;
                    view.draggedView = null;
                    view.rotationSpring.start(0f, 0f, SystemClock.uptimeMillis());
                    view.removeCallbacks(view.transitionUpdater);
                } else {
                    view.listener.onHoverEnter();
                }
            }
        }
        view.invalidate();
    }
}
