package com.sonyericsson.effects;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a child view according to specified {@link #setOffset(float, float)}
 * offset
 */
public final class OffsetAnimation extends Animation {
    private float dx;
    private float dy;

    /**
     * Creates a new long duration, default-interpolating animation.
     * 
     * @see Long#MAX_VALUE
     */
    public OffsetAnimation() {
        // The animation effectively never ends, so the offset holds until the animation is cleared
        // or replaced.
        setDuration(Long.MAX_VALUE);
    }

    /**
     * Sets the pixel offset for this animation's child
     * 
     * @param dx x-offset in pixel(s)
     * @param dy y-offset in pixel(s)
     */
    public void setOffset(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolatedTime is ignored, so a new setOffset shows on the next frame without easing.
        t.getMatrix().preTranslate(dx, dy);
    }
}
