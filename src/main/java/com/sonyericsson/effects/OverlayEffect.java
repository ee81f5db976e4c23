package com.sonyericsson.effects;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

/**
 * <p>
 * Animates a views bounds (see {@link #move(int, int, long)}) and draws
 * the view, with optional overlay items, in
 * {@link #draw(View, Canvas, Rect, long)}.
 * </p>
 * <p>
 * Implementations that are backed by an object pool also implement
 * {@link com.sonyericsson.util.UpdateListener UpdateListener} and return their
 * instance to the pool in its onUpdate method.
 * </p>
 * 
 * @see com.sonyericsson.util.UpdateListener
 */
public interface OverlayEffect {
    /**
     * Change bounds by relative value. Invoked when tiles change and
     * effect/animation needs to be transformed into new coordinates.
     * 
     * @param dx x-delta in pixel(s)
     * @param dy y-delta in pixel(s)
     * @param time in ms
     */
    void move(int dx, int dy, long time);

    /**
     * Fetches the current bounds of an effect.
     * 
     * @param out The view's bounds (left, top, right, bottom)
     */
    void getBounds(Rect out);

    /**
     * Start the animation. Each subsequent invocation should
     * reinitialize/restart all/any internals.
     * 
     * @param bounds In pixel(s)
     * @param parentWidth host in pixel(s)
     * @param parentHeight host in pixel(s)
     * @param time current time in ms
     */
    void start(Rect bounds, int parentWidth, int parentHeight, long time);

    /**
     * Event/callback for overlay effect specific information about the intended
     * animation. For example, BadgeOverlayEffect receives a bitmap to use as
     * overlay.
     * 
     * @param command The command used to configure an animation
     * @param x x-offset of the badge, see BadgeOverlayEffect
     * @param y y-offset of the badge, see BadgeOverlayEffect
     * @param data The bundle containing a badge, see BadgeOverlayEffect
     */
    void onCommand(String command, int x, int y, Bundle data);

    /**
     * Draws the view with effect(s).
     * 
     * @param view to draw
     * @param canvas to draw onto
     * @param bounds to draw into
     * @param time in millisec
     * 
     * @return True if the effect needs more frames to continue updating,
     *         otherwise false
     */
    boolean draw(View view, Canvas canvas, Rect bounds, long time);

    /**
     * Layer for this effect to use.
     * 
     * @return in the range 1..as-high-as-you-go
     */
    int getLayer();
}
