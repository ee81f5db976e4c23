/*
 * Draws a view's cached snapshot with alpha and scale interpolated between configured start and
 * end values. An instance is taken from a static pool with obtain, given its curve and ranges with
 * configure, and timed from start. It is then drawn each frame until its duration has passed and
 * returned to the pool in onUpdate. configure must come before draw, because draw calls the
 * interpolator directly.
 */
package com.sonyericsson.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Interpolator;

import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.UpdateListener;
import com.sonyericsson.util.ViewSnapshots;

import java.util.LinkedList;

/**
 * Animates the alpha and scale of a view snapshot over a configured duration.
 */
public final class FadeScaleEffect implements OverlayEffect, UpdateListener {

    private static final LinkedList pool = new LinkedList();

    private final Paint paint = new Paint();

    private int duration;
    private Interpolator interpolator;
    private int startAlpha;
    private int endAlpha;
    private float startScale;
    private float endScale;
    private long startTime;
    private Rect bounds = new Rect();

    private FadeScaleEffect() {
    }

    public static FadeScaleEffect obtain() {
        return !pool.isEmpty() ? (FadeScaleEffect) pool.removeLast() : new FadeScaleEffect();
    }

    @Override
    public void move(int dx, int dy, long time) {
    }

    @Override
    public void getBounds(Rect out) {
        out.set(bounds);
    }

    @Override
    public void start(Rect bounds, int parentWidth, int parentHeight, long time) {
        startTime = time;
        this.bounds.set(bounds);
    }

    @Override
    public void onCommand(String command, int x, int y, Bundle data) {
    }

    @Override
    public boolean draw(View view, Canvas canvas, Rect bounds, long time) {
        // Progress is elapsed time over duration; e.g. duration 300 with 150 ms elapsed gives 0.5,
        // which a linear interpolator maps so alpha 0→255 yields 127 after the int cast and scale
        // 1→2 yields 1.5.
        final float progress = NumberUtils.clampFloat(
                (float) (time - startTime) / duration, 1);
        final float ip = interpolator.getInterpolation(progress);
        final int alpha = (int) (startAlpha + (endAlpha - startAlpha) * ip);
        final float scale = startScale + (endScale - startScale) * ip;

        // The scale is about the bounds' center and is undone by restore, so later drawing on the
        // shared canvas is not scaled.
        canvas.save();
        canvas.scale(scale, scale, bounds.exactCenterX(), bounds.exactCenterY());
        paint.setAlpha(alpha);

        // the snapshot may be missing or already recycled
        Bitmap snapshot =  ViewSnapshots.snapshot(view);

        if (snapshot != null && !snapshot.isRecycled()) {
            canvas.drawBitmap(snapshot, null, bounds, paint);
        }
        canvas.restore();

        this.bounds.set(bounds);
        // Requests more frames until the configured duration has elapsed since start.
        return time < startTime + duration;
    }

    @Override
    public int getLayer() {
        return 1;
    }

    public void configure(int duration1, Interpolator interpolator1, int startAlpha1,
            int endAlpha1, float startScale1, float endScale1) {
        duration = duration1;
        interpolator = interpolator1;
        startAlpha = startAlpha1;
        endAlpha = endAlpha1;
        startScale = startScale1;
        endScale = endScale1;
    }

    @Override
    public void onUpdate() {
        // No fields are reset here; the next user sets them again through configure and start.
        pool.addLast(this);
    }
}
