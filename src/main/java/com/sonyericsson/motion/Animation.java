/*
 * Base class for per-frame motion. update moves the animation from lastTime to the given time by
 * calling the subclass's step in slices of at most 10 ms. It then records how far position moved
 * since the last update. isSettled checks both velocity and distance to target against limits.
 */
package com.sonyericsson.motion;

public abstract class Animation {
    /**
     * update and setLastTime maintain delta and previousPosition; step in a subclass uses the
     * others, with getDistance giving target minus position.
     */
    protected float target, position, velocity, delta, previousPosition;
    protected long lastTime;

    public final void setTarget(final float value) {
        target = value;
    }

    protected final float getDistance() {
        return target - position;
    }

    public final void setPosition(final float value) {
        position = value;
    }

    public final float getPosition() {
        return position;
    }

    public final void setVelocity(final float value) {
        velocity = value;
    }

    public final float getVelocity() {
        return velocity;
    }

    protected abstract void step(final int msec);

    /**
     * For example, lastTime 1000 and time 1025 call step with 10, 10 and 5. A gap over 500 ms is
     * cut to 500, which gives 50 steps of 10. A zero or negative gap runs no step but still
     * updates delta and lastTime.
     */
    public final void update(final long time) {
        int msec = (int) (time - lastTime);
        if (msec > 500) {
            msec = 500;
        }
        while (msec > 0) {
            final int step = Math.min(msec, 10);
            step(step);
            msec -= step;
        }
        delta = position - previousPosition;
        previousPosition = position;
        lastTime = time;
    }

    public final float getDelta() {
        return delta;
    }

    /**
     * Sets the starting point, so the next update measures both elapsed time and delta from here.
     */
    public final void setLastTime(final long value) {
        lastTime = value;
        previousPosition = position;
    }

    /**
     * Both tests are strict, so a distance exactly equal to epsilonPosition does not count as
     * settled.
     */
    public final boolean isSettled(final float epsilonVelocity, final float epsilonPosition) {
        final boolean velocityOK = Math.abs(velocity) < epsilonVelocity;
        final boolean positionOK = Math.abs(position - target) < epsilonPosition;
        return velocityOK && positionOK;
    }
}
