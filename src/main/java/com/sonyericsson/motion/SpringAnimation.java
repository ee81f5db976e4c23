/*
 * Pulls a value like a damped spring, with acceleration equal to getDistance times stiffness minus
 * damping times velocity, stepped in the same half-step scheme as FrictionAnimation.
 */
package com.sonyericsson.motion;

public final class SpringAnimation extends Animation {
    protected float stiffness;
    protected float damping;
    
    private float getAcceleration() {
        return getDistance() * stiffness - damping * velocity;
    }

    @Override
    protected final void step(final int msec) {
        final float time = msec / 1000.0f;
        
        final float acc1 = getAcceleration();
        position += velocity * time + 0.5f * acc1 * time * time;
        velocity += 0.5f * acc1 * time;
        
        final float acc2 = getAcceleration();
        velocity += 0.5f * acc2 * time;
    }
    
    public final void setSpring(final float stiffness, final float criticalDampingRatio) {
        this.stiffness = stiffness;
        // A ratio of 1 with stiffness 100 gives damping 2*1*10 = 20, the critical value at which
        // the spring settles without overshoot.
        this.damping = 2.0f * criticalDampingRatio * (float) Math.sqrt(stiffness);
    }
}
