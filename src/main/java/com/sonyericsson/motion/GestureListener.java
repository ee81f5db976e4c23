/*
 * Receives TouchTracker events: the press point, the drag delta of each move, the release velocity
 * in pixels per second, and reset.
 */
package com.sonyericsson.motion;

public interface GestureListener {
    void onDown(final float x, final float y);

    void onDrag(final float dx, final float dy);

    void onFling(final float vx, final float vy);

    void onReset();
}
