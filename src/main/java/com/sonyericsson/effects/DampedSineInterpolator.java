package com.sonyericsson.effects;

import android.view.animation.Interpolator;

/**
 * Zero at t=0 and t=1. The first peak is about 1.0 near t=0.165.
 */
final class DampedSineInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float t) {
        // absolute value of an exponentially damped sine wave
        final double v = 2.14;
        final double a = 3.7;
        double y = v * Math.exp(-a * t) * Math.sin(2 * (Math.PI * t));
        return (float)Math.abs(y);
    }
}
