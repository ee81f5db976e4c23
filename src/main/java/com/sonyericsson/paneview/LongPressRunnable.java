/*
 * Runs after the long-press timeout; if the touch is still CLICKED and the listener handles the
 * long press, it marks the touch LONGPRESSED so that release skips the tap.
 */
package com.sonyericsson.paneview;

final class LongPressRunnable implements Runnable {
    final PaneTouchTracker tracker;

    LongPressRunnable(final PaneTouchTracker t) {
        tracker = t;
    }

    @Override
    public void run() {
        if (tracker.state == TouchState.CLICKED
                && tracker.listener.onLongPress(tracker.downX, tracker.downY)) {
            tracker.state = TouchState.LONGPRESSED;
        }
    }
}
