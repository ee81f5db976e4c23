/*
 * Slows a moving value with a deceleration proportional to its speed, advancing position and
 * velocity in half steps.
 */
package com.sonyericsson.motion;

public final class FrictionAnimation extends Animation {
    protected float friction = 1.5f;
    
    private float getDeceleration() {
        return -friction * velocity;
    }

    @Override
    protected final void step(final int msec) {
        final float time = msec / 1000.0f;
        
        final float acc1 = getDeceleration();
        position += velocity * time + 0.5f * acc1 * time * time;
        // Velocity gets half the acceleration from the start of the step and half from the updated
        // value; e.g. friction 1.5, velocity 100 and 16 ms give 98.8, then about 97.6.
        velocity += 0.5f * acc1 * time;
        
        final float acc2 = getDeceleration();
        velocity += 0.5f * acc2 * time;
    }
    
    public final void setFriction(final float friction) {
        this.friction = friction;
    }
}
