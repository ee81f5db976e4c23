/*
 * Keeps a one-dimensional position, velocity and rest range, and turns wall-clock times into fixed
 * integration steps. start records the state and its time, update splits the gap since lastTime
 * into chunks for the subclass's advance, and isNear and settle let a caller detect and end the
 * motion. start must come before the first update, because update measures from lastTime. The
 * range is set separately and is read by getDistanceToRange and settle.
 */
package com.sonyericsson.util;

/**
 * One-dimensional motion: a position and a velocity (units per second) that subclasses advance
 * in time, and a rest range min..max that the motion settles into.
 */
public abstract class ScrollerBase {
    // Longest time one update simulates, and the step it is cut into.
    private static final int MAX_UPDATE_MS = 500;
    private static final int STEP_MS = 10;

    protected float position;

    protected float velocity;

    protected float minPosition;

    protected float maxPosition;

    /**
     * Time of the last start or update; update treats the difference from the new time as
     * milliseconds.
     */
    protected long lastTime;

    /**
     * Restarts the motion from the given position and velocity at the given time.
     */
    public void start(float position, float velocity, long time) {
        this.position = position;
        this.velocity = velocity;
        lastTime = time;
    }

    /**
     * Advances position and velocity by the given number of milliseconds.
     */
    protected abstract void advance(int ms);

    /**
     * Advances the motion to the given time, in steps of at most 10 ms. A gap longer than 500 ms
     * is simulated as 500 ms.
     */
    public void update(long time) {
        // Example: lastTime 1000 and time 1725 give 725, which is cut to 500 and run as fifty 10
        // ms steps. A time before lastTime gives a negative gap, so nothing advances.
        int ms = (int) (time - lastTime);
        if (ms > MAX_UPDATE_MS) {
            ms = MAX_UPDATE_MS;
        }

        while (ms > 0) {
            // The last step takes the remainder: 23 ms runs as 10, 10 and 3.
            final int step = Math.min(ms, STEP_MS);
            advance(step);
            ms -= step;
        }

        // Set to the real time even when the gap was capped, so the cut-off part is dropped rather
        // than carried into the next update.
        lastTime = time;
    }

    /**
     * Distance from the position to the rest range, 0 inside it.
     */
    protected final float getDistanceToRange() {
        if (position < minPosition) {
            return minPosition - position;
        } else if (position > maxPosition) {
            return position - maxPosition;
        }

        return 0.0f;
    }

    /**
     * True when the speed is below velocityTolerance and the position is within positionTolerance
     * of the rest range.
     */
    public boolean isNear(float velocityTolerance, float positionTolerance) {
        return Math.abs(velocity) < velocityTolerance
                && getDistanceToRange() < positionTolerance;
    }

    /**
     * Stops the motion and moves the position into the rest range.
     */
    public void settle() {
        velocity = 0.0f;
        if (position < minPosition) {
            position = minPosition;
        } else if (position > maxPosition) {
            position = maxPosition;
        }
    }

    public float getPosition() {
        return position;
    }

    public float getVelocity() {
        return velocity;
    }

    public void setMaxPosition(float max) {
        maxPosition = max;
    }

    public void setMinPosition(float min) {
        minPosition = min;
    }
}
