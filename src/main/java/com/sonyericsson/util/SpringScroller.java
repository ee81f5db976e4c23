/*
 * Integrates the motion one step at a time. advance takes the acceleration at the old state, moves
 * the position and half-updates the velocity, then recomputes the acceleration at the new position
 * for the second half. getAcceleration chooses friction inside the range, or a damped spring
 * towards whichever bound was crossed.
 */
package com.sonyericsson.util;

/**
 * Motion that coasts with friction inside its rest range and is pulled back by a damped spring
 * towards the nearest bound outside it. With min and max at the same value it is a plain spring
 * to that value.
 */
public final class SpringScroller extends ScrollerBase {
    private float friction = 1.5f;

    private float stiffness;

    private float damping;

    /**
     * Sets the spring used outside the rest range.
     *
     * @param stiffness spring constant, acceleration per unit of distance
     * @param dampingRatio 1 is critical damping, lower values overshoot
     */
    public void setSpring(float stiffness, float dampingRatio) {
        this.stiffness = stiffness;
        // Damping is 2 * ratio * sqrt(stiffness); for example, stiffness 100 and ratio 1 give
        // damping 20.
        this.damping = 2.0f * dampingRatio * (float) Math.sqrt(stiffness);
    }

    /**
     * Sets the friction inside the rest range: velocity decays by friction * velocity per second.
     */
    public void setFriction(float friction) {
        this.friction = friction;
    }

    private float getAcceleration() {
        if (position < minPosition) {
            return (minPosition - position) * stiffness - damping * velocity;
        } else if (position > maxPosition) {
            return (maxPosition - position) * stiffness - damping * velocity;
        }

        return -friction * velocity;
    }

    @Override
    protected void advance(int ms) {
        final float time = ms / 1000.0f;

        final float acc1 = getAcceleration();
        position += velocity * time + 0.5f * acc1 * time * time;
        velocity += 0.5f * acc1 * time;

        // acc2 sees the new position and the half-updated velocity, so crossing a bound mid-step
        // switches from friction to spring for the second half.
        final float acc2 = getAcceleration();
        velocity += 0.5f * acc2 * time;
    }
}
