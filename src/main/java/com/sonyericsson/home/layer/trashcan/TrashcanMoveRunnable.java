/*
 * Animates a dropped item into the bin. Each run advances the transition spring and moves
 * currentBounds from originBounds toward targetBounds in proportion to the spring's position. It
 * fades the item as it goes and reposts itself every 20 ms until the spring settles.
 */
package com.sonyericsson.home.layer.trashcan;

import android.os.SystemClock;
import android.view.View;

final class TrashcanMoveRunnable implements Runnable {
    final TrashcanView view;
    TrashcanMoveRunnable(final TrashcanView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.transitionSpring.update(SystemClock.uptimeMillis());
        float pos = view.transitionSpring.getPosition();
        // Each edge is interpolated linearly; for example, an origin left of 40, a target left of
        // 140 and a position of 0.5 give 90.
        view.currentBounds.left = (int) (view.originBounds.left
                + (view.targetBounds.left - view.originBounds.left) * pos);
        view.currentBounds.right = (int) (view.originBounds.right
                + (view.targetBounds.right - view.originBounds.right) * pos);
        view.currentBounds.top = (int) (view.originBounds.top
                + (view.targetBounds.top - view.originBounds.top) * pos);
        view.currentBounds.bottom = (int) (view.originBounds.bottom
                + (view.targetBounds.bottom - view.originBounds.bottom) * pos);
        // Alpha follows progress: 255 at pos 0, 0 at pos 1.
        view.dragController.onCommand("set_alpha", (int) ((1f - pos) * 255f), 0, null);
        // Once settled, the drag ends, and a hide requested during the flight closes the lid now.
        if (!view.transitionSpring.isNear(0.01f, 0.01f)) {
            view.postDelayed(this, 20);
        } else {
            view.dragging = false;
            if (view.hidePending) {
                view.hide(0);
            }
        }

        ((View) view.getParent()).invalidate();
    }
}
