/*
 * Turns drag and fling gestures into a single float position along one axis, kept in [minPosition,
 * maxPosition] apart from a damped overscroll margin. Drags move the position directly through
 * moveBy. A fling seeds a FrictionAnimation and registers a FlingFrameCallback with the
 * FrameScheduler, which later calls snapTo to start a SpringAnimation run by a
 * SpringFrameCallback. Both callbacks read this class's fields directly and move it through
 * moveBy, which notifies the ScrollListeners of each change. onDown unregisters both callbacks, so
 * a new touch halts any fling or spring.
 */
package com.velnenor.home.homeadd;

import android.os.SystemClock;

import com.sonyericsson.motion.FrameScheduler;
import com.sonyericsson.motion.FrictionAnimation;
import com.sonyericsson.motion.GestureListener;
import com.sonyericsson.motion.SpringAnimation;

import java.util.ArrayList;
import java.util.List;

public final class FlingScroller implements GestureListener {
    protected FrameScheduler animator;
    /**
     * 0 makes drags and flings follow the y values; any other value follows x.
     */
    protected int axis;
    protected float position;
    protected float minPosition;
    protected float maxPosition;
    /**
     * The change actually applied by the last moveBy after overscroll damping; zeroed on touch
     * down and when a spring settles.
     */
    protected float lastDelta;
    protected boolean snapping;
    protected float dragScale;
    protected float dragFactor;
    protected float velocityScale;
    protected float flingExponent;
    protected float stiffness;
    protected float maxFlingSpeed;
    protected float snapScale;
    protected float overscrollDamping;
    protected float overscrollLimit;
    protected float edgeStiffness;
    protected float snapSpeed;
    protected float friction;
    protected float flingThreshold;
    protected float snapVelocityThreshold;
    protected float restVelocity;
    protected float stopThreshold;
    protected FrictionAnimation velocityTracker;
    protected SpringAnimation springSimulation;
    protected FlingFrameCallback flingCallback;
    protected SpringFrameCallback springCallback;
    protected List listeners;

    protected boolean running;

    /**
     * Target of the latest animateTo, clamped into range and rounded to an int.
     */
    protected int roundedPosition;

    public FlingScroller() {
        this.initialize(null);
    }

    public FlingScroller(FrameScheduler animator) {
        this.initialize(animator);
    }

    /**
     * Starts a spring from start toward end, clamped into [minPosition, maxPosition]; when end is
     * below the minimum, the initial minPosition value stays the target. snap selects the
     * snapSpeed/friction spring constants, otherwise maxFlingSpeed/snapScale. The friction
     * animation's velocity is cleared because the spring takes over the motion.
     */
    private void animateTo(float start, float end, float velocity, long time, boolean snap) {
        boolean wasRunning = this.running;
        float clampedTarget = this.minPosition;
        float max = this.maxPosition;
        if (end < clampedTarget) {
            clampedTarget = clampedTarget;
        } else if (end > max) {
            clampedTarget = max;
        } else {
            clampedTarget = end;
        }
        roundedPosition = Math.round(clampedTarget);
        if (snap) {
            springSimulation.setSpring(snapSpeed, friction);
        } else {
            springSimulation.setSpring(maxFlingSpeed, snapScale);
        }
        springSimulation.setPosition(start);
        springSimulation.setVelocity(velocity);
        springSimulation.setTarget(clampedTarget);
        springSimulation.setLastTime(time);
        animator.register(springCallback);
        velocityTracker.setVelocity(0.0f);
        // Listeners are only looked up here, none is notified.
        synchronized (listeners) {
            int count = listeners.size();
            int i = 0;
            while (i < count) {
                listeners.get(i);
                ++i;
            }
        }
    }

    /**
     * Shared by both constructors; a null scheduler gets a new FrameScheduler of its own.
     * dragFactor is derived from dragScale, so 1.0 × 0.003 gives 0.003 per unit of drag.
     */
    private void initialize(FrameScheduler scheduler) {
        if (scheduler != null) {
            animator = scheduler;
        } else {
            animator = new FrameScheduler();
        }
        dragScale = 1.0f;
        axis = 0;
        dragFactor = (dragScale * 0.003f);
        velocityScale = 0.004f;
        flingExponent = 1.3f;
        stiffness = 1.5f;
        maxFlingSpeed = 150.0f;
        snapScale = 1.0f;
        overscrollDamping = 0.3f;
        overscrollLimit = 2.0f;
        edgeStiffness = 24.0f;
        snapSpeed = 300.0f;
        friction = 0.6f;
        flingThreshold = 0.5f;
        snapVelocityThreshold = 2.5f;
        restVelocity = 0.002f;
        stopThreshold = 0.01f;
        listeners = new ArrayList();
        velocityTracker = new FrictionAnimation();
        flingCallback = new FlingFrameCallback(this);
        springSimulation = new SpringAnimation();
        springCallback = new SpringFrameCallback(this);
    }

    @Override
    public final void onReset() {
        running = false;
    }

    /**
     * Takes a delta, not a rate, and damps it when it pushes further out of range. With min 0,
     * overscrollLimit 2 and damping 0.3, a delta of -1 from 0 lands at -0.3; another -1 from there
     * adds only 0.3 × -1 to reach -0.6; the result is held at -2. Deltas pointing back toward the
     * range apply in full. lastDelta records the applied change, and every listener sees the new
     * position.
     */
    public final void moveBy(float velocity) {
        float min = this.minPosition;
        float max = this.maxPosition;
        float projectedPosition = position + velocity;
        float overscrollTarget = min - overscrollLimit;
        float dampedTarget = min + (projectedPosition - min) * overscrollDamping;
        if (projectedPosition < min && velocity < 0.0f) {
            if (projectedPosition < overscrollTarget) {
                projectedPosition = overscrollTarget;
            } else if (position < min) {
                projectedPosition = position + overscrollDamping * velocity;
            } else {
                projectedPosition = dampedTarget;
            }
        } else if (projectedPosition > max && velocity > 0.0f) {
            overscrollTarget = max + overscrollLimit;
            dampedTarget = (projectedPosition - max) * overscrollDamping + max;
            if (projectedPosition > overscrollTarget) {
                projectedPosition = overscrollTarget;
            } else if (position > max) {
                projectedPosition = position + overscrollDamping * velocity;
            } else {
                projectedPosition = dampedTarget;
            }
        }
        lastDelta = (projectedPosition - position);
        position = projectedPosition;
        synchronized (listeners) {
            int count = listeners.size();
            int i = 0;
            while (i < count) {
                ((ScrollListener) listeners.get(i)).onPositionChanged(position);
                ++i;
            } 
        }
    }

    /**
     * Uses dy when axis is 0 and dx otherwise, scaled by dragFactor and negated; with the default
     * factor a dy of 100 moves the position by -0.3.
     */
    @Override
    public final void onDrag(float dx, float dy) {
        float drag = (axis != 0 ? dx : dy) * dragFactor;
        moveBy(-drag);
    }

    /**
     * The snapSpeed spring is used only when start and end both lie at or past the same edge,
     * which sends the spring back to that edge; every other case uses the fling spring toward end,
     * which animateTo clamps.
     */
    protected final void snapTo(float start, float end, float velocity, long time) {
        float min = this.minPosition;
        float max = this.maxPosition;
        if ((start < min && end <= min)) {
            animateTo(start, min, velocity, time, true);
        } else if (start > max && end >= max) {
            animateTo(start, max, velocity, time, true);
        } else {
            animateTo(start, end, velocity, time, false);
        }
    }

    public final void addListener(ScrollListener l) {
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    public final float getMinPosition() {
        return minPosition;
    }

    /**
     * Also resets minPosition to 0, so the range is [0, position] after this call.
     */
    public final void setMaxPosition(float position) {
        minPosition = 0.0f;
        maxPosition = position;
    }

    /**
     * Maps fling speed to friction-animation velocity as sign × (|v| ×
     * velocityScale)^flingExponent; taking the sign out first keeps Math.pow off a negative base,
     * which would give NaN. With the defaults, a vy of 1000 gives 4^1.3 ≈ 6.06, stored as -6.06 to
     * match the negated drag direction. The fling callback is reset before it is registered, so
     * its first frame chooses a fresh direction.
     */
    @Override
    public final void onFling(float vx, float vy) {
        float force;
        if (axis != 0) {
            vy = vx;
        }
        velocityTracker.setPosition(0.0f);
        if (vy < 0.0f) {
            force = -1.0f;
        } else {
            force = 1.0f;
        }
        force *= (float) Math.pow(force * vy * velocityScale, flingExponent);
        velocityTracker.setVelocity(-force);
        velocityTracker.setLastTime(SystemClock.uptimeMillis());
        flingCallback.reset();
        animator.register(flingCallback);
        synchronized (listeners) {
            int count = listeners.size();
            int i = 0;
            while (i < count) {
                ((ScrollListener) listeners.get(i)).onScrollStart();
                ++i;
            }
        }
    }

    public final float getPosition() {
        return position;
    }

    public final void setSnapThreshold(float threshold) {
        snapVelocityThreshold = threshold;
    }

    /**
     * Marks a touch in progress and stops both frame callbacks, so neither a fling nor a spring
     * keeps moving the position under the finger.
     */
    @Override
    public final void onDown(float x, float y) {
        running = true;
        animator.unregister(flingCallback);
        animator.unregister(springCallback);
        lastDelta = 0.0f;
        // Read by GestureHandler and the pressed tile before this call; the touch stops the list.
        velocityTracker.setVelocity(0.0f);
    }

    /**
     * Fling velocity in pixels per second; 0 once a touch or a spring has taken over.
     */
    public final float getVelocity() {
        return velocityTracker.getVelocity();
    }

    public final float getMaxPosition() {
        return maxPosition;
    }

    public final void setFlingThreshold(float threshold) {
        flingThreshold = threshold;
    }

    public final float getLastDelta() {
        return lastDelta;
    }

    public final void setOverscrollLimit(float limit) {
        overscrollLimit = limit;
    }

    /**
     * Replaces the 0.003 default derived from dragScale, so drags are then applied unscaled.
     */
    public final void resetDragFactor() {
        dragFactor = 1.0f;
    }

    /**
     * Animates from the current position with zero velocity; animateTo clamps the target into
     * range.
     */
    public final void scrollTo(float position) {
        float animPos = this.position;
        snapTo(animPos, position, 0.0f, SystemClock.uptimeMillis());
    }

    public final void resetFlingExponent() {
        flingExponent = 1.0f;
    }

    public final void setStiffnessHigh() {
        stiffness = 3.5f;
    }

    public final void resetVelocityScale() {
        velocityScale = 1.0f;
    }

    public final void resetFriction() {
        friction = 1.0f;
    }

    public final void softenEdges() {
        edgeStiffness = 10.0f;
    }

    public final void softenOverscroll() {
        overscrollDamping = 0.5f;
    }

    public final void slowSnap() {
        snapSpeed = 10.0f;
    }

    /**
     * Rounds to the nearest whole position, so 2.6 snaps to 3 and 2.4 to 2.
     */
    protected final void snapToNearest() {
        float animPos = position;
        float snapTo = Math.round(animPos);
        snapTo(animPos, snapTo, 0.0f, SystemClock.uptimeMillis());
    }
}
