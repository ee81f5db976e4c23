/*
 * Posted by TouchTracker after the long-press timeout; it checks for a touch that is still
 * pressed, reports nothing and leaves the state unchanged.
 */
package com.sonyericsson.motion;

final class LongPressRunnable implements Runnable {
    final TouchTracker touchTracker;

    LongPressRunnable(final TouchTracker touchTracker) {
        this.touchTracker = touchTracker;
    }

    @Override
    public final void run() {
        if (touchTracker.state == TouchState.PRESSED) {
            // A long press is not reported.
        }
    }
}
