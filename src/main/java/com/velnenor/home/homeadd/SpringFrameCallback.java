/*
 * Drives a FlingScroller along its SpringAnimation, one frame per call. The scroller is moved by
 * the gap between the spring's position and its own, so moveBy notifies listeners. Once the spring
 * settles within stopThreshold and restVelocity, lastDelta is zeroed, every listener gets
 * onScrollEnd and false is returned to stop the frames.
 */
package com.velnenor.home.homeadd;

import com.sonyericsson.motion.FrameCallback;

public final class SpringFrameCallback implements FrameCallback {
    final FlingScroller scroller;

    protected SpringFrameCallback(FlingScroller fling) {
        scroller = fling;
    }

    @Override
    public final boolean doFrame(long frameTime) {
        scroller.springSimulation.update(frameTime);
        scroller.moveBy(scroller.springSimulation.getPosition() - scroller.position);
        boolean settled = scroller.springSimulation.isSettled(scroller.stopThreshold, scroller.restVelocity);
        if (settled) {
            scroller.lastDelta = 0.0f;
            synchronized (scroller.listeners) {
                int n = scroller.listeners.size();
                int i = 0;
                while (i < n) {
                    ScrollListener listener = (ScrollListener) scroller.listeners.get(i);
                    float position = scroller.position;
                    listener.onScrollEnd();
                    ++i;
                }
            }
        }
        return !settled;
    }
}
