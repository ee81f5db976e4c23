/*
 * Runs the frames of one fling for a FlingScroller. Each frame sets the friction for where the
 * scroller is, steps the scroller's friction animation and moves the scroller by the delta it
 * yields. The first frame either fixes a travel direction or ends at once if the fling is too
 * slow. Later frames hand off to a spring snap, or stop once the speed drops. Every return of
 * false ends the fling; true keeps it going.
 */
package com.velnenor.home.homeadd;

import com.sonyericsson.motion.FrameCallback;

public final class FlingFrameCallback implements FrameCallback {
    final FlingScroller scroller;

    /**
     * -1 until a frame decides; then 0 for negative velocity and 1 for positive, used as an offset
     * onto floor(position) when snapping.
     */
    protected int direction;

    protected FlingFrameCallback(FlingScroller fling) {
        scroller = fling;
        direction = -1;
    }

    public final void reset() {
        direction = -1;
    }

    @Override
    public final boolean doFrame(long frameTime) {
        // Outside [minPosition, maxPosition] the heavier edgeStiffness (24 by default, against
        // 1.5) is used as friction, so a fling that overscrolls slows much faster.
        boolean beyondStart = scroller.position < scroller.minPosition;
        boolean beyondEnd = scroller.position > scroller.maxPosition;
        boolean isOutside = beyondStart || beyondEnd;
        if (isOutside) {
            scroller.velocityTracker.setFriction(scroller.edgeStiffness);
        } else {
            scroller.velocityTracker.setFriction(scroller.stiffness);
        }
        scroller.velocityTracker.update(frameTime);
        scroller.moveBy(scroller.velocityTracker.getDelta());
        float floatPosition = scroller.position;
        float velocity = scroller.velocityTracker.getVelocity();
        float speed = Math.abs(velocity);
        // A fling slower than flingThreshold on the deciding frame never gets a direction; it
        // snaps to the nearest position when snapping is on or the position is out of range, and
        // otherwise just stops.
        if (direction == -1) {
            if (speed > scroller.flingThreshold) {
                direction = velocity < 0.0f ? 0 : 1;
            } else if (scroller.snapping || isOutside) {
                scroller.snapToNearest();
                return false;
            } else {
                return false;
            }
        }
        if (scroller.snapping) {
            if (speed < scroller.snapVelocityThreshold) {
                // Snaps to the next whole position in the travel direction rather than the nearest
                // one: at 2.4 moving positive (direction 1) the target is 3, moving negative
                // (direction 0) it is 2.
                float snapTo = (float)Math.floor(floatPosition);
                snapTo = snapTo + direction;
                scroller.snapTo(floatPosition, snapTo, velocity, frameTime);
                return false;
            }
        } else {
            if (speed < scroller.snapVelocityThreshold && isOutside) {
                scroller.snapToNearest();
                return false;
            }
            if (speed < scroller.stopThreshold) {
                return false;
            }
        }
        return true;
    }
}
