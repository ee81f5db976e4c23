/*
 * Turns raw MotionEvents into press, drag, fling and reset callbacks for one touch at a time. A
 * down starts tracking and arms a delayed long-press check; moving past the touch slop cancels
 * that check and switches to dragging, after which each move reports its delta from the previous
 * event. Lifting while dragging reports the fling velocity, and every end of a touch goes through
 * reset. Further downs are ignored while a touch is active, and lifting any pointer ends the
 * touch.
 */
package com.sonyericsson.motion;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public final class TouchTracker {
    protected final Runnable longPressRunnable = new LongPressRunnable(this);
    protected Handler handler;
    protected long longPressTimeout;
    /**
     * Squared so the move test can compare squared distances without taking a square root.
     */
    protected int touchSlopSquared;
    protected GestureListener listener;
    /**
     * Obtained on each down and recycled in reset, so it is null whenever the state is RELEASED.
     */
    protected VelocityTracker velocityTracker;

    protected TouchState state;
    protected float downX, downY, lastX, lastY;

    public TouchTracker(final Context context, final GestureListener listener) {
        final ViewConfiguration config = ViewConfiguration.get(context);
        final int touchSlop = config.getScaledTouchSlop();

        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.listener = listener;
        this.touchSlopSquared = touchSlop * touchSlop;
        this.state = TouchState.RELEASED;
        this.handler = new Handler();
    }

    /**
     * Does nothing when already released, so onReset fires once per touch.
     */
    private void reset() {
        if (state != TouchState.RELEASED) {
            handler.removeCallbacks(longPressRunnable);
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            state = TouchState.RELEASED;
            listener.onReset();
        }
    }
    
    public boolean onTouchEvent(MotionEvent event) {
        // Strips the pointer-index bits so the switch sees only the action code; this rewrites the
        // caller's event.
        event.setAction(event.getAction() & MotionEvent.ACTION_MASK);
        switch (event.getAction()) {
        // ACTION_DOWN and ACTION_POINTER_DOWN; a pointer down starts tracking only when nothing is
        // being tracked.
        case 0:
        case 5:
            if (state == TouchState.RELEASED) {
                final float x = event.getX();
                final float y = event.getY();
                downX = lastX = x;
                downY = lastY = y;
                listener.onDown(x, y);
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                state = TouchState.PRESSED;
                // Fires after the timeout unless a drag, an up or a cancel removes it first.
                handler.postDelayed(longPressRunnable, longPressTimeout);
            }
            break;
        // ACTION_UP and ACTION_POINTER_UP, so lifting any finger ends the touch.
        case 1:
        case 6:
            if (state != TouchState.RELEASED) {
                if (state == TouchState.PRESSED) {
                    // A tap without dragging is not reported.
                } else if (state == TouchState.DRAGGING) {
                    velocityTracker.addMovement(event);
                    // The lifting event is added first so the final motion counts; units of 1000
                    // give pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float vx = velocityTracker.getXVelocity();
                    final float vy = velocityTracker.getYVelocity();
                    listener.onFling(vx, vy);
                }
                reset();
            }
            break;
        // ACTION_MOVE, which is recorded for velocity in every tracked state.
        case 2:
            if (state != TouchState.RELEASED) {
                velocityTracker.addMovement(event);

                final float x = event.getX();
                final float y = event.getY();

                if (state == TouchState.PRESSED) {
                    final float dx = x - downX;
                    final float dy = y - downY;
                    final float distSquared = dx * dx + dy * dy;
                    // E.g. a slop of 8 gives 64, and moving 6 right and 6 down gives 72, which
                    // starts a drag.
                    if (distSquared > touchSlopSquared) {
                        handler.removeCallbacks(longPressRunnable);
                        state = TouchState.DRAGGING;
                    }
                }

                // Checked again after the slop test so the move that starts the drag is also
                // reported, measured from the last event rather than from the down point.
                if (state == TouchState.DRAGGING) {
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    listener.onDrag(dx, dy);
                }

                lastX = x;
                lastY = y;
            }
            break;
        // ACTION_CANCEL: the touch ends without a fling.
        case 3:
            reset();
            break;
        }
        
        // Every event is reported as handled, whatever the state.
        return true;
    }
}
