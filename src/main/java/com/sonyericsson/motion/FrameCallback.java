/*
 * Called once per frame with the frame's uptime; returning false removes the callback from
 * FrameScheduler.
 */
package com.sonyericsson.motion;

public interface FrameCallback {
    boolean doFrame(final long time);
}
