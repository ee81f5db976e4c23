/*
 * Turns raw touch events into press, release and click callbacks for a node. A down inside the hit
 * area starts tracking and presses the node. Moves then either cancel the press once they pass the
 * touch slop or, when the slop is negative, follow the hit test. An up inside the area clicks.
 * Subclasses supply onClick and may react in onPress and onRelease.
 */
package com.sonyericsson.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Defines a pressable node.
 */
public abstract class PressableNode extends SceneNode {

    protected boolean pressed;
    protected boolean tracking;

    /**
     * The squared distance touch can wander from the down point before it is considered as not a
     * press anymore.
     */
    protected int touchSlopSquared;
    protected float downX;
    protected float downY;

    // Extra hit area around the node, in pixels.
    protected float paddingTop;
    protected float paddingBottom;
    protected float paddingLeft;
    protected float paddingRight;

    protected boolean stayPressed;


    public PressableNode(Context context) {
        setSize(0, 0);

        ViewConfiguration cfg = ViewConfiguration.get(context);

        // Compute the squared touch slop distance.
        int touchSlop = cfg.getScaledTouchSlop();
        // A negative slop is kept negative, which switches ACTION_MOVE from distance checking to
        // re-testing the hit area.
        this.touchSlopSquared = touchSlop >= 0 ?
                touchSlop * touchSlop : touchSlop;
    }

    /**
     * Fires onPress or onRelease only on a real change, so repeated moves inside or outside the
     * area don't repeat callbacks.
     */
    private void setPressed(boolean pressed) {
        if (pressed != this.pressed) {
            this.pressed = pressed;
            if (pressed) {
                onPress();
            } else {
                onRelease();
            }
        }
    }

    /**
     * Called when this node becomes pressed.
     */
    public void onPress() {

    }

    /**
     * Called when this node is no longer pressed.
     */
    public void onRelease() {

    }

    /**
     * Called when this node was clicked.
     */
    public abstract void onClick();

    public final boolean hitTest(float x, float y) {
        // The hit area is the node's rectangle from its last draw (screenX/screenY), widened by
        // the padding fields; points on the edges count as inside.
        float l = screenX - paddingLeft;
        float t = screenY - paddingTop;
        float r = screenX + getWidth() + paddingRight;
        float b = screenY + getHeight() + paddingBottom;

        return x >= l && y >= t && x <= r && y <= b;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            tracking = hitTest(x, y);
            if (tracking) {
                downX = x;
                downY = y;
                setPressed(true);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (tracking) {
                // pressed is cleared directly rather than through setPressed so that the release
                // callback can be withheld when stayPressed is set after a click.
                pressed = false;
                if (hitTest(x, y)) {
                    float sx = screenX;
                    float sy = screenY;
                    onClick();
                    
                    if (!stayPressed) {
                        onRelease();
                    }
                } else {
                    onRelease();
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (tracking) {
                if (touchSlopSquared >= 0) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (dx * dx + dy * dy > touchSlopSquared) {
                        tracking = false;
                        setPressed(false);
                    }
                } else {
                    setPressed(hitTest(x, y));
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if (tracking) {
                setPressed(false);
            }
            break;
        }

        // Returning tracking lets the dispatcher stop at this node while a gesture it accepted is
        // still in progress.
        return tracking;
    }
}
