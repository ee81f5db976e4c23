/*
 * Draws a view's snapshot at a position that trails the given bounds on two springs, one per axis.
 * start records the rest rectangle and puts the springs at its corner with zero velocity. draw
 * retargets them to the current bounds and advances them, move shifts them when the layout
 * changes, and getBounds reports the rest size at the spring position. Instances come from a
 * static pool via obtain and return in onUpdate without being reset.
 */
package com.sonyericsson.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.sonyericsson.util.RectPool;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.util.UpdateListener;
import com.sonyericsson.util.ViewSnapshots;

import java.util.LinkedList;

/**
 * Pool based effect, obtained through {@link #obtain()}.
 * <p>
 * This effect animates position (translate/move) with a spring factor.
 * </p>
 */
public final class SpringFollowEffect implements OverlayEffect, UpdateListener {
    private static final LinkedList pool = new LinkedList();
    private final SpringScroller motionX = new SpringScroller();
    private final SpringScroller motionY = new SpringScroller();
    /**
     * Supplies only the width and height for getBounds; its position is replaced by the springs'.
     */
    private Rect restBounds = RectPool.obtain();
    private boolean anchored;

    public static SpringFollowEffect obtain() {
        if (pool.isEmpty()) {
            return new SpringFollowEffect();
        }

        return (SpringFollowEffect) pool.removeLast();
    }

    /**
     * Friction and spring settings are applied once per instance and persist through reuse from
     * the pool.
     */
    private SpringFollowEffect() {
        motionX.setFriction(2.0f);
        motionX.setSpring(0.1f * 1000, 0.9f);
        motionY.setFriction(2.0f);
        motionY.setSpring(0.1f * 1000, 0.9f);
    }

    @Override
    public void move(int dx, int dy, long time) {
        float fromX = motionX.getPosition();
        float fromY = motionY.getPosition();
        // Shifting the spring position by the layout delta while keeping velocity moves the image
        // with the layout without cutting off motion in flight.
        motionX.start(fromX + dx, motionX.getVelocity(), time);
        motionY.start(fromY + dy, motionY.getVelocity(), time);
    }

    @Override
    public void getBounds(Rect out) {
        out.set(restBounds);
        out.offsetTo((int) motionX.getPosition(), (int) motionY.getPosition());
    }

    @Override
    public void start(Rect bounds, int parentWidth, int parentHeight, long time) {
        restBounds.set(bounds);
        motionX.start(restBounds.left, 0, time);
        motionY.start(restBounds.top, 0, time);
        anchored = false;
    }

    @Override
    public void onCommand(String command, int x, int y, Bundle data) {
    }

    @Override
    public boolean draw(View view, Canvas canvas, Rect bounds, long time) {

        // Pinning minimum and maximum to the same corner gives each spring a single target.
        motionX.setMaxPosition(bounds.left);
        motionX.setMinPosition(bounds.left);
        motionY.setMaxPosition(bounds.top);
        motionY.setMinPosition(bounds.top);

        if (anchored) {
            motionX.start(bounds.left, 0, time);
            motionY.start(bounds.top, 0, time);
        } else {
            motionX.update(time);
            motionY.update(time);
        }

        // The casts truncate toward zero, e.g. 12.9 draws at 12.
        int x = (int) motionX.getPosition();
        int y = (int) motionY.getPosition();

        Bitmap snapshot =  ViewSnapshots.snapshot(view);

        // the snapshot may be missing or already recycled
        if (snapshot != null && !snapshot.isRecycled()) {
            // The snapshot is drawn at its own size; the bounds' width and height are not used.
            canvas.drawBitmap(snapshot, x, y, null);
        }

        // Keeps asking for frames until both springs satisfy isNear(2, 2).
        return !motionX.isNear(2, 2) ||
               !motionY.isNear(2, 2);
    }

    @Override
    public int getLayer() {
        return 1;
    }

    @Override
    public void onUpdate() {
        pool.addLast(this);
    }
}
