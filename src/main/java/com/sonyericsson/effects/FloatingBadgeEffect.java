/*
 * Draws a view's snapshot at a position that trails its layout slot on two springs, one per axis,
 * with a small sine wobble added to the target and an optional badge at its top-right. start
 * places the springs at the slot with zero velocity, draw retargets and advances them each frame,
 * and move shifts them when the layout changes. onCommand switches between running, paused,
 * resumed and stopped. Pooled instances return in onUpdate with the badge dropped.
 */
package com.sonyericsson.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.FloatMath;
import android.view.View;

import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.util.UpdateListener;
import com.sonyericsson.util.ViewSnapshots;

import java.util.ArrayList;

/**
 * Pool based effect, obtained through {@link #obtain()}.
 * <p>
 * This effect animates position (translate/move) with a spring factor. Think
 * floating/rubber-band with sin/buzz effect.
 * </p>
 */
public final class FloatingBadgeEffect implements OverlayEffect, UpdateListener {
    private static final ArrayList pool = new ArrayList();
    private final SpringScroller motionX = new SpringScroller();
    private final SpringScroller motionY = new SpringScroller();
    private RectF bounds = new RectF();
    private boolean running = true;
    private Bitmap badge;
    private int badgeOffsetX;
    private int badgeOffsetY;
    private long phaseX;
    private long phaseY;

    public static FloatingBadgeEffect obtain() {
        if (pool.isEmpty()) {
            return new FloatingBadgeEffect();
        }
        return (FloatingBadgeEffect) pool.remove(pool.size() - 1);
    }

    private FloatingBadgeEffect() {
    }

    @Override
    public void move(int dx, int dy, long time) {
        bounds.offset(dx, dy);
        // Offsetting the spring position by the same delta as the bounds keeps the drawn image
        // aligned with the shift while any velocity in flight carries on.
        motionX.start(motionX.getPosition() + dx, motionX.getVelocity(), time);
        motionY.start(motionY.getPosition() + dy, motionY.getVelocity(), time);
    }

    @Override
    public void getBounds(Rect out) {
        if (null != out) {
            out.left = (int) bounds.left;
            out.right = (int) bounds.right;
            out.top = (int) bounds.top;
            out.bottom = (int) bounds.bottom;
        }
    }

    @Override
    public void start(Rect bounds, int parentWidth, int parentHeight, long time) {
        this.bounds.set(bounds);

        motionX.start(bounds.left, 0, time);
        motionY.start(bounds.top, 0, time);
        motionX.setSpring(0.1f * 1000, 0.9f);
        motionY.setSpring(0.1f * 1000, 0.9f);

        // A random phase of up to 3000 ms per axis keeps several floating effects from wobbling in
        // step.
        phaseX = (long) (Math.random() * 3000);
        phaseY = (long) (Math.random() * 3000);
        running = true;
    }

    @Override
    public void onCommand(String command, int duration, int level, Bundle params) {
        if (command.equals("stop")) {
            badge = null;
            // On stop the spring setting changes from 100 to 400 and draw starts returning false,
            // though it still advances the springs whenever it is called.
            motionX.setSpring(0.4f * 1000, 0.9f);
            motionY.setSpring(0.4f * 1000, 0.9f);
            running = false;
        } else if (command.equals("badge")) {
            if (params != null) {
                badge = (Bitmap) params.getParcelable("badge");
                badgeOffsetX = duration;
                badgeOffsetY = level;
            }
        } else if (command.equals("pause")) {
            running = false;
        } else if (command.equals("resume")) {
            // Resume restarts both springs where they stand with zero velocity on the uptime
            // clock, so the times passed to draw are expected on that clock too.
            long now = SystemClock.uptimeMillis();
            motionX.start(motionX.getPosition(), 0, now);
            motionY.start(motionY.getPosition(), 0, now);
            running = true;
        }
    }

    @Override
    public boolean draw(View view, Canvas canvas, Rect bounds, long time) {
        // small sine wobble around the target position
        float phaseShiftX = FloatMath
                .sin((phaseX + time) * 3f / 1000f) * 4f;
        float phaseShiftY = FloatMath
                .sin((phaseY + time) * 3f / 1000f) * 4f;

        // Minimum and maximum are pinned to the same value so each spring has a single target: the
        // slot corner plus the wobble.
        motionX.setMaxPosition(bounds.left + phaseShiftX);
        motionX.setMinPosition(bounds.left + phaseShiftX);
        motionY.setMaxPosition(bounds.top + phaseShiftY);
        motionY.setMinPosition(bounds.top + phaseShiftY);

        motionX.update(time);
        motionY.update(time);

        this.bounds.offsetTo(motionX.getPosition(), motionY.getPosition());

        RectF current = this.bounds;

        Bitmap snapshot = ViewSnapshots.snapshot(view);

        // the snapshot may be missing or already recycled
        if (snapshot == null || snapshot.isRecycled()) {
            // Even without a snapshot the springs have already advanced and the running flag is
            // still reported.
            return running;
        }

        canvas.save();
        canvas.translate(current.left, current.top);
        // Drawn at the snapshot's own size at the translated origin rather than stretched into the
        // bounds.
        canvas.drawBitmap(snapshot, 0, 0, null);

        if (badge != null) {
            // The badge is right-aligned within the current width, in from the right by
            // badgeOffsetX and down from the top by badgeOffsetY.
            float badgeX = current.width() -
                    (badge.getWidth() + badgeOffsetX);
            canvas.drawBitmap(badge, badgeX, badgeOffsetY, null);
        }
        canvas.restore();

        return running;
    }

    @Override
    public int getLayer() {
        return 1;
    }

    @Override
    public void onUpdate() {
        badge = null;
        pool.add(this);
    }
}
