/*
 * Draws a view directly, scaled about its bounds' center by a bouncing factor for 695 ms after
 * start, then at normal size. It has no pool, ignores move and onCommand, and leaves getBounds'
 * argument unchanged. It reports layer 2 where the other effects report 1, and
 * createScaleAnimation gives a standard Animation with the same curve.
 */
package com.sonyericsson.effects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;

/**
 * Scale up and down effect, best used for magnifying and returning tile images.
 * {@link #createScaleAnimation()} gives the same motion as a normal
 * scale-animation for {@link android.view.View#startAnimation(Animation) startAnimation}.
 */
public final class ScaleBounceEffect implements OverlayEffect {
    private static final Interpolator interpolator = new DampedSineInterpolator();
    private Paint paint = new Paint();
    private long startTime;

    public ScaleBounceEffect() {
        paint.setFilterBitmap(true);
    }

    @Override
    public void getBounds(Rect bounds) {
    }

    @Override
    public void start(Rect bounds, int parentWidth, int parentHeight, long time) {
        startTime = time;
    }

    @Override
    public boolean draw(View view, Canvas canvas, Rect bounds, long time) {
        final float animTime = time - startTime;
        final float scale;
        final float duration = 0.695f * 1000f;
        if (animTime > duration) {
            scale = 1.0f;
        } else {
            final float t = animTime / duration;
            // The shared DampedSineInterpolator gives |2.14·e^(−3.7t)·sin(2πt)|. Scale rises from
            // 1 to about 1.25 at t 0.25, returns to 1 at t 0.5, and makes a smaller bounce to
            // about 1.04 at t 0.75.
            scale = 1.0f + (1.3f - 1.0f) * interpolator.getInterpolation(t);
        }

        canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        // The translation comes after the centered scale, so the view, drawn from its own origin,
        // lands at the bounds' top-left inside the scaled space.
        canvas.translate(bounds.left, bounds.top);
        view.draw(canvas);
        canvas.restore();

        return animTime <= duration;
    }

    @Override
    public void move(int dx, int dy, long time) {
    }

    @Override
    public void onCommand(String command, int x, int y, Bundle bundle) {
    }

    /** {@inheritDoc} */
    @Override
    public int getLayer() {
        return 2;
    }

    /**
     * @see android.view.View#startAnimation(Animation)
     */
    public static Animation createScaleAnimation() {

        // The pivot is at half the view's own width and height, matching the centered scale in
        // draw.
        Animation a = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        a.setInterpolator(interpolator);
        a.setDuration((long) (1000f * 0.695f));
        return a;
    }
}
