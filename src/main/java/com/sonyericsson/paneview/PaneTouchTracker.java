package com.sonyericsson.paneview;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Touch tracker that sends several callbacks to its listener depending on touch events.
 */
public final class PaneTouchTracker {
    private VelocityTracker velocityTracker;
    private boolean tracking = false;
    private int activePointerId;
    /**
     * The slop is stored squared so moves are compared without a square root. Example: slop 8
     * gives 64, and a move of (5, 6) gives 61, which is still a tap.
     */
    private int touchSlopSquared;
    private int lastX;
    private int lastY;
    int downX;
    int downY;
    private boolean dragStarted;
    private long longPressTimeout;
    private Handler handler;
    /**
     * A single instance is kept so that removeCallbacks can cancel the pending long press.
     */
    private Runnable longPressRunnable = new LongPressRunnable(this);
    private boolean verticalDragEnabled;
    private  boolean horizontalDragEnabled;
    PaneTouchListener listener;
    TouchState state;

    /**
     * Constructor of touch tracker.
     *
     * @param touchListener The listener that will handle all touch events by this tracker.
     * @param touchSlop Distance that touch is allowed to move before being considered a drag.
     * @param longPressInMs The time before the tracker notifies the listener about a long press.
     */
    public PaneTouchTracker(final PaneTouchListener touchListener, final int touchSlop,
            final long longPressInMs) {
        listener = touchListener;
        touchSlopSquared = touchSlop * touchSlop;
        longPressTimeout = longPressInMs;
        state = TouchState.RESTING;
        // The Handler binds to the constructing thread's Looper, so the long press runs on that
        // thread.
        handler = new Handler();
    }

    /**
     * If the pointer id is missing from the event, nothing changes and onPressDown is not sent.
     */
    private void startTracking(final MotionEvent event, final int id) {

        final int index = event.findPointerIndex(id);
        if (index == -1) {
            return;
        }

        final int x = (int)event.getX(index);
        final int y = (int)event.getY(index);

        listener.onPressDown(x, y);

        activePointerId = id;

        tracking = true;
        lastX = x;
        lastY = y;
        downX = x;
        downY = y;

        // Each tracking run gets a fresh VelocityTracker, which resetTouch recycles.
        velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);

        state = TouchState.CLICKED;
        // The long press acts only if the state is still CLICKED when the timeout expires.
        handler.postDelayed(longPressRunnable, longPressTimeout);
    }

    /**
     * onTouchCancel is always called, and that includes the end of every tap and fling, because
     * ACTION_UP falls through to this reset.
     */
    private void resetTouch() {
        handler.removeCallbacks(longPressRunnable);

        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        state = TouchState.RESTING;
        tracking = false;
        dragStarted = false;
        listener.onTouchCancel();
    }

    /**
     * The flag limits onDragStart to once per gesture. resetTouch clears it.
     */
    private void notifyDragStart() {
        if (!dragStarted) {
            listener.onDragStart();
            dragStarted = true;
        }
    }

    /**
     * Cancels any pending long press check.
     */
    public void cancelLongPress() {
        handler.removeCallbacks(longPressRunnable);
    }

    public void setVerticalDragEnabled(final boolean enabled) {
        verticalDragEnabled = enabled;
    }

    /**
     * Handle touch event and put it through the state machine. The listener will be called
     * with callbacks according to these transitions.
     *
     * @param event The touch event that will be interpreted
     * @return True if the event was consumed, false otherwise.
     */
    public boolean onTouchEvent(final MotionEvent event) {

        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:
                startTracking(event, event.getPointerId(0));
                break;

            // Extra pointers are ignored until the active pointer lifts.
            case MotionEvent.ACTION_POINTER_DOWN:
                break;

            case MotionEvent.ACTION_MOVE:
                final int index = event.findPointerIndex(activePointerId);
                if (index == -1) {
                    break;
                }

                final int x = (int)event.getX(index);
                final int y = (int)event.getY(index);

                // this whole if is just to detect the direction of the drag and
                // send one notification (call begin drag) while using some hysteresis
                // to determine the exact moment "normal" onTouchEvent functionality
                // becomes active (because the user starts dragging instead of tapping
                // or long pressing)
                if (state == TouchState.CLICKED || state == TouchState.NON_ACTIVE_DRAG) {
                    final int dx = x - downX;
                    final int dy = y - downY;
                    final int xx = dx * dx;
                    final int yy = dy * dy;
                    // Beyond the slop, the long press is cancelled and the dominant axis is
                    // chosen. Equal squares pick vertical. If that axis is disabled, the state
                    // becomes NON_ACTIVE_DRAG: onDragStart is sent, but no deltas are. Later moves
                    // are still measured from the down point, so the state can switch to an
                    // enabled axis.
                    if (xx + yy > touchSlopSquared) {
                        handler.removeCallbacks(longPressRunnable);
                        if (xx > yy) {
                            if (horizontalDragEnabled) {
                                state = TouchState.DRAGGING_HORIZONTALLY;
                            }
                        } else {
                            if (verticalDragEnabled) {
                                state = TouchState.DRAGGING_VERTICALLY;
                            }
                        }
                        if (!isDragging()) {
                            state = TouchState.NON_ACTIVE_DRAG;
                            notifyDragStart();
                        }
                    }
                }
                // Deltas are measured from the previous move, not from the down point. lastX and
                // lastY also update before the slop is passed, so the first delta is only the last
                // step.
                if (state == TouchState.DRAGGING_HORIZONTALLY) {
                    final int dx = x - lastX;
                    notifyDragStart();
                    listener.onHorizontalDrag(dx);
                    velocityTracker.addMovement(event);
                } else if (state == TouchState.DRAGGING_VERTICALLY) {
                    final int dy = y - lastY;
                    notifyDragStart();
                    listener.onVerticalDrag(dy);
                    velocityTracker.addMovement(event);
                }

                lastX = x;
                lastY = y;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = event.getActionIndex();
                listener.onPointerUp((int)event.getX(pointerIndex), (int)event.getY(pointerIndex));
                final int pointerId = event.getPointerId(pointerIndex);

                if (tracking && pointerId == activePointerId) {
                    // When the active pointer lifts, tracking restarts on the other of the first
                    // two pointers. This sends onTouchCancel and then a new onPressDown, and the
                    // gesture is back in CLICKED.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    final int newPointerId = event.getPointerId(newPointerIndex);
                    resetTouch();
                    startTracking(event, newPointerId);
                }
                break;

            case MotionEvent.ACTION_UP:
                // A tap needs the state to stay CLICKED, meaning the touch stayed within the slop
                // and no long press was consumed.
                if (state == TouchState.CLICKED) {
                    listener.onTap(downX, downY);

                } else if (state == TouchState.DRAGGING_HORIZONTALLY
                        || state == TouchState.DRAGGING_VERTICALLY) {
                    velocityTracker.addMovement(event);
                    // Passing 1000 gives velocities in pixels per second.
                    velocityTracker.computeCurrentVelocity(1000);
                    final float velX = velocityTracker.getXVelocity();
                    final float velY = velocityTracker.getYVelocity();
                    listener.onFling(velX, velY);
                }

                // fall through
            default:
                // ACTION_UP, ACTION_CANCEL and any unlisted action all end the gesture.
                resetTouch();
                break;
        }

        // Every event is reported as consumed.
        return true;
    }

    /**
     * Manually cancels any touch, returning the tracker to resting state.
     */
    public void cancel() {
        // When already resting, the listener gets no second onTouchCancel.
        if (state != TouchState.RESTING) {
            resetTouch();
        }
    }

    public boolean isDragging() {
        return state == TouchState.DRAGGING_HORIZONTALLY || state == TouchState.DRAGGING_VERTICALLY;
    }

    /**
     * Once enabled, horizontal dragging stays on for this tracker.
     */
    public void enableHorizontalDrag() {
        horizontalDragEnabled = true;
    }
}
