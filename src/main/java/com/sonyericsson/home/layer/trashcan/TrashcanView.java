/*
 * Draws the bin, a lid rotated by a spring-driven angle, and, during a drop, the dragged item,
 * which its overlay effect paints at animated bounds. rotationSpring drives the lid (0 closed, 1
 * open) and is stepped by TrashcanRotationRunnable. transitionSpring drives the item's flight from
 * its drag bounds to the bin's top center and is stepped by TrashcanMoveRunnable. beginDrag sets
 * dragging, and while it is set, hide postpones closing the lid until the flight settles or a
 * delayed TrashcanHideRunnable runs. onSizeChanged reads both drawables without a null check, so
 * setTrashcanDrawables must run before the first layout.
 */
package com.sonyericsson.home.layer.trashcan;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.util.SpringScroller;

/**
 * View that represents the trashcan. Manages lid animations and the effect that
 * shows when dragging an item over.
 */
public class TrashcanView extends View {
    /**
     * A negative lid position is an overshoot past closed and is drawn as the mirrored angle.
     */
    SpringScroller rotationSpring = new SpringScroller();

    SpringScroller transitionSpring;

    private Drawable lidDrawable;

    private Drawable binDrawable;

    /**
     * Records whether the last drawn position was negative, so each sign change fires
     * onThresholdCrossed exactly once.
     */
    private boolean overThreshold;

    private Runnable rotationUpdater;

    Runnable transitionUpdater;

    TrashcanListener listener;

    OverlayEffect dragController;

    View draggedView;

    /**
     * True from beginDrag until the flight settles or a delayed hide runs; while it is set, hide
     * only schedules a later close.
     */
    boolean dragging;

    /**
     * Set when a hide was postponed; resetLid clears it so the move runnable does not close a lid
     * that was just reopened.
     */
    boolean hidePending;

    /**
     * The item flies from originBounds (the effect's bounds) toward targetBounds, and
     * currentBounds is the interpolated rectangle that gets drawn.
     */
    Rect originBounds = new Rect();

    Rect currentBounds = new Rect();

    Rect targetBounds = new Rect();

    /**
     * @param context Context
     * @param attrs Attribute set
     */
    public TrashcanView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Pinning both positions at 0 makes the lid start closed.
        rotationSpring.setSpring(100f, 0.6f);
        rotationSpring.setMaxPosition(0f);
        rotationSpring.setMinPosition(0f);

        rotationUpdater = new TrashcanRotationRunnable(this);
        transitionSpring = new SpringScroller();
        transitionSpring.setSpring(75f, 0.9f);
        transitionSpring.setMaxPosition(0f);
        transitionSpring.setMinPosition(0f);

        transitionUpdater = new TrashcanMoveRunnable(this);
    }

    /**
     * Cancels animations.
     */
    public final void cancelAnimations() {
        removeCallbacks(rotationUpdater);
        removeCallbacks(transitionUpdater);
    }

    /** Closes the lid, or, while a drag animation is running, closes it after a delay.
     *
     * @param lidDelay Delay before starting to rotate the lid.
     */
    public final void hide(final int lidDelay) {
        if (!dragging) {
            // Restarting from the current position and velocity carries the lid's motion over
            // before the target changes to 0.
            rotationSpring.start(rotationSpring.getPosition(),
                    rotationSpring.getVelocity(), SystemClock.uptimeMillis());
            rotationSpring.setMaxPosition(0f);
            rotationSpring.setMinPosition(0f);
            removeCallbacks(rotationUpdater);
            post(rotationUpdater);
        } else {
            hidePending = true;
            // Each postponed call posts a new runnable, and earlier ones are not removed.
            postDelayed(new TrashcanHideRunnable(this), lidDelay);
        }
    }

    /**
     * Begins a drag. Animates the dragged view into the bin.
     *
     * @param dragView The view being dragged
     * @param dragController The drag callback
     */
    public final void beginDrag(final View dragView, final OverlayEffect dragController) {
        dragging = true;
        this.draggedView = dragView;
        this.dragController = dragController;
        transitionSpring.setMaxPosition(1.0f);
        transitionSpring.setMinPosition(1.0f);

        transitionSpring.start(0f, 0f, SystemClock.uptimeMillis());
        dragController.getBounds(originBounds);
        // An item whose bottom lies below the bin's top is shifted up by the difference; for
        // example, a bin top of 120 and an item bottom of 150 give a delta of -30.
        int delta = binDrawable.getBounds().top - originBounds.bottom;
        if (delta < 0) {
            originBounds.offset(0, delta);
        }

        removeCallbacks(transitionUpdater);
        post(transitionUpdater);
    }

    /**
     * Opens the lid, starting from its current position.
     */
    public final void resetLid() {
        rotationSpring.start(rotationSpring.getPosition(),
                rotationSpring.getVelocity(), SystemClock.uptimeMillis());
        rotationSpring.setMaxPosition(1f);
        rotationSpring.setMinPosition(1f);
        removeCallbacks(rotationUpdater);
        post(rotationUpdater);
        hidePending = false;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        binDrawable.draw(canvas);
        float position = rotationSpring.getPosition();
        float rotation;
        // Negative positions are drawn mirrored, and the sign change fires onThresholdCrossed once
        // in each direction.
        if (position < 0) {
            rotation = -position;
            if (!overThreshold && listener != null) {
                listener.onThresholdCrossed();
            }
            overThreshold = true;
        } else {
            rotation = position;
            if (overThreshold) {
                if (listener != null) {
                    listener.onThresholdCrossed();
                }
                overThreshold = false;
            }
        }
        canvas.save();
        // At position 1 the lid turns 120 degrees counterclockwise about a point 3 px inside its
        // bottom-left corner.
        canvas.rotate(-rotation * 120, lidDrawable.getBounds().left + 3, lidDrawable.getBounds()
                .bottom - 3);
        lidDrawable.draw(canvas);
        canvas.restore();
        // Both are cleared by the rotation runnable once the item is trashed, which stops the item
        // being drawn.
        if (dragController != null && draggedView != null) {
            dragController.draw(draggedView, canvas, currentBounds, SystemClock.uptimeMillis());
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Before both drawables are set, default measuring applies; setTrashcanDrawables then
        // requests a new layout.
        if (lidDrawable == null || binDrawable == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int lidWidth = lidDrawable.getIntrinsicWidth();
            int lidHeight = lidDrawable.getIntrinsicHeight();
            int binHeight = binDrawable.getIntrinsicHeight();
            int width;
            int height;
            if (getContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE) {
                width = (int) (1.5f * lidWidth + 0.865f * lidHeight);
                height = lidWidth * 2 + binHeight - lidHeight;
            } else {
                // In portrait, with lidWidth 40, lidHeight 10 and binHeight 60, the content is
                // (int)(80 + 17.3) = 97 wide and 100 high, before padding.
                width = (int) (2.0f * lidWidth + lidHeight * 1.73f);
                height = lidWidth + binHeight;
            }
            setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                    height + getPaddingTop() + getPaddingBottom());
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int left = getPaddingLeft();
        int outerW = w - left - getPaddingRight();
        int lidW = lidDrawable.getIntrinsicWidth();
        int lidH = lidDrawable.getIntrinsicHeight();
        int binW = binDrawable.getIntrinsicWidth();
        int binH = binDrawable.getIntrinsicHeight();

        Rect r = new Rect(0, 0, lidW, lidH);
        // The lid's bottom, and so the bin's top, sits lidW below the top padding, leaving that
        // much room above the bin for the raised lid.
        int top = lidW - lidH + getPaddingTop();
        r.offset((int) (0.5f * binW + 0.865f * lidH), top);
        lidDrawable.setBounds(r);

        r = new Rect(0, 0, binW, binH);
        top = top + lidH;
        r.offset((int) (0.865f * lidH + 0.5f * lidW), top);
        binDrawable.setBounds(r);

        // The target is a zero-size point at the content's horizontal center on the bin's top
        // edge, so the interpolated bounds shrink toward it.
        int targetX = left + (outerW / 2);
        targetBounds.set(targetX, top, targetX, top);
    }

    /**
     * Sets the listener
     * @param listener The new listener
     */
    public void setListener(final TrashcanListener listener) {
        this.listener = listener;
    }

    /**
     * Sets trashcan drawables
     * @param binDrawable The trashcan itself
     * @param lidDrawable Lid resource
     */
    public void setTrashcanDrawables(final Drawable binDrawable, final Drawable lidDrawable) {
        this.binDrawable = binDrawable;
        this.lidDrawable = lidDrawable;
        requestLayout();
    }

}
