/*
 * Draws a cached snapshot of a view into the bounds it is given. Without a badge the snapshot is
 * darkened through a color filter; with one it is drawn at full brightness with the badge near its
 * top-right corner. Instances come from a static pool via obtain and are configured through
 * onCommand: "badge" sets the bitmap and offsets, and "stop" clears it. They are drawn each frame
 * and go back to the pool in onUpdate with the badge dropped.
 */
package com.sonyericsson.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.util.UpdateListener;
import com.sonyericsson.util.ViewSnapshots;

import java.util.ArrayList;

/**
 * Draws a view snapshot darkened, or undarkened with a badge bitmap on top.
 */
public final class BadgeOverlayEffect implements OverlayEffect, UpdateListener {
    /**
     * Shared free list; obtain takes from its end and onUpdate appends, so the most recently
     * released instance is reused first.
     */
    private static final ArrayList pool = new ArrayList();
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();
    private Bitmap badge;
    private int badgeOffsetX;
    private int badgeOffsetY;

    /**
     * Returns a new instance from the pool
     * 
     * @return a new instance
     */
    public static BadgeOverlayEffect obtain() {
        if (pool.isEmpty()) {
            return new BadgeOverlayEffect();
        }
        return (BadgeOverlayEffect)pool.remove(pool.size() - 1);
    }

    private BadgeOverlayEffect() {
        // dim color used when no badge is set
        int color = 80 << 16 |
                80 << 8 |
                80;
        // LightingColorFilter multiplies each RGB channel by 80/255 and adds nothing, so a
        // snapshot drawn with this paint shows at roughly a third of its brightness.
        paint.setColorFilter(new LightingColorFilter(color, 0));
    }

    /** {@inheritDoc} */
    @Override
    public void move(int dx, int dy, long time) {
    }

    /** {@inheritDoc} */
    @Override
    public void getBounds(Rect out) {
        out.set(bounds);
    }

    /** {@inheritDoc} */
    @Override
    public void start(Rect bounds, int parentWidth, int parentHeight, long time) {
        this.bounds.set(bounds);
    }

    @Override
    public void onCommand(String command, int duration, int interpolationTemp, Bundle params) {
        // Only "badge" and "stop" are acted on and other commands are ignored; command must not be
        // null because equals is called on it.
        if (command.equals("badge")) {
            if (params != null) {
                badge = (Bitmap) params.getParcelable("badge");
                badgeOffsetX = duration;
                badgeOffsetY = interpolationTemp;
            }
        } else if (command.equals("stop")) {
            badge = null;
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean draw(View view, Canvas canvas, Rect bounds, long time) {
        this.bounds.set(bounds);

        // the snapshot may be missing or already recycled
        Bitmap snapshot = ViewSnapshots.snapshot(view);

        if (snapshot == null || snapshot.isRecycled()) {
            return false;
        }

        if (this.badge == null) {
            canvas.drawBitmap(snapshot, null, bounds, paint);
        } else {
            canvas.drawBitmap(snapshot, null, bounds, null);
            // Right-aligns the badge so its right edge sits badgeOffsetX pixels in from
            // bounds.right; e.g. right 200, badge width 30 and offset 5 give x 165, with the top
            // badgeOffsetY below bounds.top.
            int badgeX = bounds.right - (badge.getWidth() + badgeOffsetX);
            canvas.drawBitmap(badge, badgeX, bounds.top + badgeOffsetY, null);
        }

        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int getLayer() {
        return 1;
    }

    @Override
    public void onUpdate() {
        this.badge = null;
        pool.add(this);
    }
}
