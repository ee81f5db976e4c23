/*
 * Runs the desktop's pinch-driven overview transform. state moves from 0 (inactive) to 1 (overlay
 * set) to 2 (animations running) and back. Each transition method logs an error when called from
 * an unexpected state but still carries on. ScaleGestureHandler feeds pinches into the spring, and
 * SpringStepTask, posted on the pane view, steps the spring and calls setTransformProgress each
 * frame. While the transform is active, onTouch takes all touches and turns a tap on an item into
 * a jump to that item's pane.
 */
package com.sonyericsson.home.layer.desktop;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.xhome.R;

final class TransformController implements View.OnTouchListener, TouchHandler {
    final DesktopController desktop;
    /**
     * A single shared instance lets removeCallbacks cancel a queued step before another one is
     * posted.
     */
    final Runnable animationRunnable = new SpringStepTask(this);
    private boolean pendingTap = false;
    private boolean scaleAllowed;
    private final ScaleGestureDetector scaleDetector;
    public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureHandler(this);
    /**
     * Stays 0 until the first scale event computes it from the layer's size.
     */
    float scaleFactor;
    private int touchSlop;
    final DesktopTransformer perspective;
    private int downX;
    private int downY;
    private DesktopItem touchedItem;
    float spanDelta = 0.0f;
    float scaleThreshold = 0.0f;
    final SpringScroller spring;
    /**
     * 0 means inactive, 1 means overlay set, and 2 means transform animations running.
     */
    int state = 0;
    float startSpan = 0.0f;
    float velocity = 0.0f;

    public TransformController(DesktopController desktopController, float f) {
        desktop = desktopController;
        scaleDetector = new ScaleGestureDetector(desktop.context, scaleListener);
        spring = new SpringScroller();
        spring.setSpring(100.0f, 0.9f);
        // The threshold is 50 dp rounded up to whole pixels. For example, density 2.625 gives
        // 131.25, which becomes 132.
        scaleThreshold = (float) Math.ceil(50.0f * desktop.context.getResources().getDisplayMetrics().density);
        perspective = new DesktopTransformer(desktop.context.getResources().getDimensionPixelSize(R.dimen.desktop_transform_bottom_margin), (SensorManager) desktop.context.getSystemService(Context.SENSOR_SERVICE), f);
        touchSlop = ViewConfiguration.get(desktop.context).getScaledTouchSlop();
    }

    /**
     * Starts from the current position with velocity f2 and pins both the minimum and maximum to
     * f, so the spring settles at f. Removing before posting leaves exactly one step queued.
     */
    final void startAnimation(float f, float f2) {
        long uptimeMillis = SystemClock.uptimeMillis();
        spring.start(spring.getPosition(), f2, uptimeMillis);
        spring.setMinPosition(f);
        spring.setMaxPosition(f);
        desktop.paneView.removeCallbacks(animationRunnable);
        desktop.paneView.post(animationRunnable);
    }

    // Applies the clamped transform progress to the overlay and the listener, then redraws.
    final void setTransformProgress(float progress) {
        float clamp = NumberUtils.clampFloat(progress, Float.MAX_VALUE);
        perspective.setAnimationProgress(clamp);
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onTransformProgress(clamp);
        }
        desktop.paneView.invalidate();
    }

    /**
     * Moves from 0 to 1 and sets the overlay. The accessibility announcement is sent only when a
     * desktop listener exists and accessibility is enabled.
     */
    final void activateTransform2() {
        if (state != 0) {
            ErrorLog.logError("TransformManager", "Illegal state in activateTransform()");
        }
        desktop.paneView.setOverlay(perspective);
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onTransformActivated();
            if (!(desktop.accessibilityManager == null || !desktop.accessibilityManager.isEnabled())) {
                String string = desktop.context.getString(R.string.home_accessibility_overview_mode_entered);
                desktop.accessibilityManager.sendEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, string);
            }
        }
        state = 1;
    }

    /**
     * Moves from 1 to 2. SpringStepTask later calls stopTransformAnimations to return to 1.
     */
    final void startTransformAnimations2() {
        if (state != 1) {
            ErrorLog.logError("TransformManager", "Illegal state in startTransformAnimations()");
        }
        state = 2;
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onTransformAnimationsStarted();
        }
    }

    final void stopTransformAnimations() {
        if (state != 2) {
            ErrorLog.logError("TransformManager", "Illegal state in stopTransformAnimations()");
        }
        state = 1;
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onTransformAnimationsStopped();
        }
    }

    /**
     * Moves from 1 to 0, removing the overlay and the pane indicator before the listener is told.
     */
    final void deactivateTransform() {
        if (state != 1) {
            ErrorLog.logError("TransformManager", "Illegal state in deactivateTransform()");
        }
        desktop.paneView.setOverlay(null);
        desktop.paneIndicator.deactivate();
        state = 0;
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onTransformDeactivated();
        }
    }

    final void removeAnimationCallbacks() {
        desktop.paneView.removeCallbacks(animationRunnable);
    }

    /**
     * Called when the activity detaches: stops the shake sensor and drops any queued spring step,
     * since the pane view is about to be let go.
     */
    static void release(TransformController controller) {
        controller.pause();
        controller.removeAnimationCallbacks();
    }

    public final float getScale() {
        return spring.getPosition();
    }

    /**
     * Runs the full activation from 0 to 1 to 2, places the spring at endPosition, then animates
     * to 0 below 0.5 or to 1 otherwise, using the last gesture velocity. It expects state 0
     * beforehand; otherwise errors are logged.
     */
    public final void settleScale(float endPosition) {
        activateTransform2();
        desktop.paneIndicator.activate(false);
        startTransformAnimations2();
        spring.start(endPosition, 0, SystemClock.uptimeMillis());
        startAnimation(endPosition < 0.5f ? 0.0f : 1.0f, velocity);
    }

    /**
     * Whether pinches are passed on is decided only on ACTION_DOWN and kept for the rest of the
     * gesture. The answer is no when there is no model, no widgets, or the layer is hidden or
     * animating, and yes otherwise. The return value tells the caller whether the transform is
     * active.
     */
    public final boolean handleTouch(MotionEvent motionEvent) {
        desktop.requestRefresh();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (desktop.desktopModel == null || !desktop.desktopModel.hasWidgets() || desktop.desktopLayer.getVisibility() != View.VISIBLE || desktop.desktopLayer.getAnimation() != null) {
                scaleAllowed = false;
            } else if (desktop.desktopListener != null) {
                scaleAllowed = true;
            } else if (desktop.desktopListener != null) {
                scaleAllowed = false;
            } else {
                scaleAllowed = true;
            }
        }
        if (scaleAllowed) {
            scaleDetector.onTouchEvent(motionEvent);
        }
        return isActive();
    }

    public final boolean isActive() {
        return state != 0;
    }

    /**
     * In state 1 it first moves to 2, so the run down to 0 ends through SpringStepTask's
     * stop-then-deactivate path. In state 0 it does nothing.
     */
    public final void cancelTransform() {
        if (state == 1) {
            startTransformAnimations2();
        }
        if (state == 2) {
            touchedItem = null;
            startAnimation(0.0f, 0.0f);
        }
    }

    public final void pause() {
        perspective.pause();
    }

    public final void resume() {
        perspective.resume();
        if (isActive()) {
            desktop.paneView.invalidate();
        }
    }

    /**
     * Consumes events only while the transform is active. A tap counts only if it goes down with
     * the spring above 0.9, stays within touchSlop, uses one pointer, and lifts over an item.
     */
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (isActive()) {
            scaleDetector.onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                downX = (int) motionEvent.getX();
                downY = (int) motionEvent.getY();
                if (spring.getPosition() > 0.9f) {
                    pendingTap = true;
                    touchedItem = perspective.findItemAt(downX, downY);
                }
            }
            // Moving beyond touchSlop on either axis from the down point cancels the tap.
            if (((float) Math.abs(((float) downX) - motionEvent.getX())) > ((float) touchSlop) || ((float) Math.abs(((float) downY) - motionEvent.getY())) > ((float) touchSlop)) {
                pendingTap = false;
                touchedItem = null;
            }
            if (motionEvent.getPointerCount() > 1) {
                pendingTap = false;
                touchedItem = null;
            }
            // The pane offset is read before cancelTransform starts the run to 0. The transformer
            // is then shifted by minus that offset while the pane view jumps to the item's pane.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP && pendingTap && spring.getPosition() > 0.9f && touchedItem != null) {
                int index = touchedItem.getRect().pane;
                int offsetToIndex = desktop.paneView.getOffsetToIndex(index);
                cancelTransform();
                perspective.shiftX(-offsetToIndex);
                desktop.paneView.setCurrentIndex(index);
            }
            return true;
        }
        return false;
    }
}
