/*
 * Deferred lid close: it clears dragging first, so hide(0) closes the lid instead of scheduling
 * itself again.
 */
package com.sonyericsson.home.layer.trashcan;

final class TrashcanHideRunnable implements Runnable {
    final TrashcanView view;
    TrashcanHideRunnable(TrashcanView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.dragging = false;

        view.hidePending = false;
        view.hide(0);
    }
}
