package com.sonyericsson.home.transfer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.mesh.ClothEffect;
import com.sonyericsson.util.IdGenerator;
import com.sonyericsson.util.RectPool;

import java.lang.ref.WeakReference;

/**
 * View for transferring items between other views.
 * It has support for TransferTargets.
 * It is prepared when a TransferSource has be started.
 */
public class TransferView extends RelativeLayout implements TransferSource, DropListener {
    /**
     * The tag key under which a view can hold a weak reference to a TransferTarget.
     */
    public static final int TAG_KEY = IdGenerator.next();
    private TransferStarter mTransferSource;
    private OverlayEffect mDragItem;
    private View mDraggedView;
    /**
     * Layer type before any effect changed it. Restored when no drop effect runs, or when the drop
     * effect ends.
     */
    private int mOriginalLayerType;
    /**
     * Last touch in this view's coordinates. Recorded on intercept before a drag and after each
     * drag event.
     */
    private int mTouchX;
    private int mTouchY;
    /**
     * Grab point inside the dragged view, kept fixed under the finger while the item moves.
     */
    private int mGrabOffsetX;
    private int mGrabOffsetY;
    private Rect mHitRect;
    /**
     * True from beginTransfer until ACTION_UP. mDraggedView stays set until onDrop, so touches are
     * still consumed meanwhile.
     */
    private boolean mDragging;
    private OverlayEffect mDroppedItem;
    private View mDropView;
    private TransferTarget mHoveredTarget;
    private Rect mDragBounds;
    private FocusHandler mFocusHandler;
    private OnHoverListener mHoverListener;
    private boolean mResetFocusability;
    private TransferListener mTransferListener;

    /**
     * Constructor for inflating from an xml file.
     * @param context The context.
     * @param attrs The attribute set.
     */
    public TransferView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Descendants get focus first. requestFocus reapplies this when setResetFocusability is
        // set.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        mHitRect = RectPool.obtain();
    }

    /**
     * Moves the dragged view to where the effect draws it, then finds the target under the point.
     * A target that loses hover gets onTransferMove.
     */
    private TransferTarget updateDropTarget(int localX, int localY) {
        // Update the items location according to the effect
        Rect dragBounds = RectPool.obtain();
        mDragItem.getBounds(dragBounds);
        int oldLeftBounds = dragBounds.left;
        int oldTopBounds = dragBounds.top;
        int oldLeftView = mDraggedView.getLeft();
        int oldTopView = mDraggedView.getTop();
        // Shift by the gap between bounds and layout. For example, bounds left 120 and view left
        // 100 move the view by 20, so hit tests match what is drawn.
        mDraggedView.offsetLeftAndRight(oldLeftBounds - oldLeftView);
        mDraggedView.offsetTopAndBottom(oldTopBounds - oldTopView);
        RectPool.recycle(dragBounds);
        // Find the new target
        TransferTarget target = findDropTarget(this, localX, localY);
        if (mHoveredTarget != null && target != mHoveredTarget) {
            mHoveredTarget.onTransferMove(mDragItem);
        }
        mHoveredTarget = target;
        return target;
    }

    /**
     * Finds a droppable view in group.
     * @param group The group to search in.
     * @param localX The x-position to search for a view on, relative to group.
     * @param localY The y-position to search for a view on, relative to group.
     * @return The View that can target accept the dragged view.
     */
    private TransferTarget findDropTarget(ViewGroup group, int localX, int localY) {
        TransferTarget target = null;
        Rect targetRect = RectPool.obtain();
        Rect draggedRect = RectPool.obtain();
        int count = group.getChildCount();
        // Children are scanned from the last drawn, which is top-most. The loop stops at the first
        // accepting target.
        for (int i = count - 1; i >= 0 && target == null; --i) {
            View view = group.getChildAt(i);
            Object tag = view.getTag(TAG_KEY);

            view.getHitRect(targetRect);
            // Both rects are in this group's coordinates, because the dragged view was shifted
            // into the group's space before recursing.
            mDraggedView.getHitRect(draggedRect);
            if (view.getVisibility() == View.VISIBLE
                    && Rect.intersects(targetRect, draggedRect)) {
                int left = view.getLeft();
                int top = view.getTop();
                // Temporary position the dragged view relative to the view
                // to check
                mDraggedView.offsetLeftAndRight(-left);
                mDraggedView.offsetTopAndBottom(-top);
                // A TAG_KEY weak reference takes precedence. A tagged view is not searched
                // further, even if it refuses or the reference was cleared.
                if (tag != null && tag instanceof WeakReference<?>) {
                    Object reference = ((WeakReference<?>)tag).get();
                    if (reference != null && reference instanceof TransferTarget) {
                        TransferTarget dropTarget = (TransferTarget)reference;
                        if (dropTarget.acceptTransfer(mDraggedView, localX - left,
                                localY - top, mDragItem)) {
                            target = dropTarget;
                        }
                    }
                } else if (view instanceof TransferTarget
                        && ((TransferTarget)view).acceptTransfer(mDraggedView, localX - left,
                                localY - top, mDragItem)) {
                    target = (TransferTarget)view;
                } else if (view instanceof ViewGroup) {
                    // The point is passed on relative to the child, matching the dragged view's
                    // shifted position.
                    target = findDropTarget((ViewGroup)view, localX - left, localY - top);
                }

                // Restore the view's position
                mDraggedView.offsetLeftAndRight(left);
                mDraggedView.offsetTopAndBottom(top);
            }
        }
        RectPool.recycle(draggedRect);
        RectPool.recycle(targetRect);
        return target;
    }

    /**
     * setLayerType is only called when the type actually changes.
     */
    private static void setLayerTypeIfNeeded(View view, int layerType) {
        if (layerType != view.getLayerType()) {
            view.setLayerType(layerType, null);
        }
    }

    @Override
    public final OverlayEffect beginTransfer(TransferStarter transferStarter, View view,
            View originView) {
        mTransferSource = transferStarter;
        mDraggedView = view;
        // Saved before the drag effect changes the layer type, so it can be restored after the
        // drop.
        mOriginalLayerType = view.getLayerType();
        mDragging = true;

        // Find offset relative this viewgroup
        int localX = 0;
        int localY = 0;
        View view2 = originView;
        ViewParent parent;
        while (view2 != null && view2 != TransferView.this) {
            localX += view2.getLeft();
            localY += view2.getTop();
            parent = view2.getParent();
            view2 = null;
            if (parent instanceof ViewGroup) {
                view2 = (ViewGroup)parent;
            }
        }
        // Offset the position based on the current location of the dragged view
        view.offsetLeftAndRight(localX);
        view.offsetTopAndBottom(localY);

        mDragItem = new ClothEffect();
        setLayerTypeIfNeeded(mDraggedView, mDragItem.getLayer());

        Rect hitRect = RectPool.obtain();
        view.getHitRect(hitRect);
        // Grab point inside the view. For example, touch (150, 300) on a view at (100, 260) gives
        // offset (40, 40).
        mGrabOffsetX = mTouchX - hitRect.left;
        mGrabOffsetY = mTouchY - hitRect.top;
        mDragItem.start(hitRect, mGrabOffsetX, mGrabOffsetY, SystemClock.uptimeMillis());
        mHitRect.set(hitRect);
        RectPool.recycle(hitRect);
        if (mTransferListener != null) {
            mTransferListener.onTransferStart(mDraggedView);
        }
        mDragItem.onCommand("COMMAND_PICKUP", 0, 0, null);
        // Uses the last intercepted touch, so a target under the finger is found before the first
        // move event.
        updateDropTarget(mTouchX, mTouchY);
        return mDragItem;
    }

    @Override
    public final void cancelTransfer() {
        // Does nothing when nothing is dragged. Otherwise the hovered target is released first,
        // then the transfer ends with mode 0.
        if (mDraggedView != null) {
            if (mHoveredTarget != null) {
                mHoveredTarget.onTransferMove(mDragItem);
            }
            onDrop(0);
        }
    }

    @Override
    public final void onDrop(int mode) {
        // Requires a begun transfer, since mDragItem is used without a null check.
        mDragItem.onCommand("COMMAND_DROP", 0, 0, null);
        if (mTransferSource != null) {
            // Modes follow DropListener. 1 lets the starter restore the original. 0 asks the
            // starter for a drop effect, played from the view's current bounds. 2 passes no
            // effect.
            if (mode == 1) {
                mTransferSource.onTransferCancel();
            } else if (mode == 0) {
                mDroppedItem = mTransferSource.onTransferStart(mDraggedView, mDragItem);
                if (mDroppedItem != null) {
                    mDropView = mDraggedView;
                    mDragBounds = new Rect();
                    mDraggedView.getHitRect(mDragBounds);
                    setLayerTypeIfNeeded(mDraggedView, mDroppedItem.getLayer());
                    mDroppedItem.start(mDragBounds, 0, 0, SystemClock.uptimeMillis());
                }
            } else if (mode == 2) {
                mDroppedItem = mTransferSource.onTransferStart(mDraggedView, null);
            }
        }
        if (mTransferListener != null) {
            mTransferListener.onTransferEnd();
        }
        invalidate();
        mTransferSource = null;
        // The layer type is restored now only when no drop effect runs. Otherwise dispatchDraw
        // restores it when the effect ends.
        if (mDroppedItem == null && mDraggedView != null) {
            setLayerTypeIfNeeded(mDraggedView, mOriginalLayerType);
        }
        // Clearing this ends the drag for isDragging and touch handling. mDropView keeps the view
        // for the drop effect.
        mDraggedView = null;
        mHoveredTarget = null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDraggedView != null) {
            // draw returns true while the effect is still animating, so another frame is
            // requested.
            if (mDragItem.draw(mDraggedView, canvas, mHitRect, SystemClock.uptimeMillis())) {
                invalidate();
            }
        }
        if (mDroppedItem != null) {
            if (mDroppedItem.draw(mDropView, canvas, mDragBounds, SystemClock.uptimeMillis())) {
                invalidate();
            } else {
                // The effect has ended, so the drop state is cleared and the layer type restored.
                // One more frame is drawn without the overlay.
                mDroppedItem = null;
                mDragBounds = null;
                setLayerTypeIfNeeded(mDropView, mOriginalLayerType);
                mDropView = null;
                invalidate();
            }
        }
    }

    @Override
    public final boolean isDraggingView(View view) {
        return mDraggedView != null && mDraggedView == view;
    }

    @Override
    public final boolean isDragging() {
        return mDraggedView != null;
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        boolean handled = false;
        if (mFocusHandler != null) {
            handled = mFocusHandler.onUnhandledMove(direction);
        }
        if (!handled) {
            handled = super.dispatchUnhandledMove(focused, direction);
        }
        return handled;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        boolean handled = false;
        if (mFocusHandler != null) {
            handled = mFocusHandler.onRequestFocus();
        }
        if (!handled) {
            handled = super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean handled = false;
        // During a drag every touch goes to onTouchEvent. Otherwise only the touch position is
        // recorded, for beginTransfer.
        if (mDraggedView != null) {
            onTouchEvent(ev);
            handled = true;
        } else {
            mTouchX = (int)ev.getX();
            mTouchY = (int)ev.getY();
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        if (mDraggedView != null) {
            handled = true;
            if (mDragging) {
                int action = ev.getAction();
                int x = (int)ev.getX();
                int y = (int)ev.getY();
                if (action == MotionEvent.ACTION_MOVE) {
                    // Moves mHitRect so the grab point lands under the finger. For example, left
                    // 100, grab offset 40 and x 170 shift it by 30.
                    mHitRect.offset(x - (mHitRect.left + mGrabOffsetX)
                            , y - (mHitRect.top + mGrabOffsetY));
                    updateDropTarget(x, y);
                }
                if (action == MotionEvent.ACTION_UP) {
                    // Uses the previous touch position, since mTouchX and mTouchY are updated only
                    // after this block.
                    TransferTarget target = updateDropTarget(mTouchX, mTouchY);
                    if (target != null) {
                        // The target is expected to call onDrop through this listener when it
                        // finishes. With no target, the drop ends at once.
                        target.onTransferOver(mDraggedView, mDragItem, TransferView.this);
                    } else {
                        onDrop(0);
                    }
                    // Later touches are still consumed until onDrop, but they no longer move the
                    // item.
                    mDragging = false;
                }
                invalidate();
                mTouchX = x;
                mTouchY = y;
            }
        }
        return handled;
    }

    /**
     * Defines a view that is used to give focus to children of this view.
     * Used to substitute focus when no children of this view can get focus.
     * @param focusHandler The focus handler for this viewgroup.
     */
    public void setFocusHandler(FocusHandler focusHandler) {
        mFocusHandler = focusHandler;
    }

    /**
     * Adds a listener that can intercept hover events on this view.
     * @param hoverListener The intercepting onHoverListener.
     */
    public void setOnInterceptHoverListener(OnHoverListener hoverListener) {
        mHoverListener = hoverListener;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        boolean handled = false;
        if (mHoverListener != null) {
            handled = mHoverListener.onHover(this, event);
        }
        if (!handled) {
            handled = super.onInterceptHoverEvent(event);
        }
        return handled;
    }

    /**
     * Adds a listener for general monitoring of when a transfer of an item is
     * executed.
     * @param transferListener The general listener.
     */
    public void setTransferListener(TransferListener transferListener) {
        mTransferListener = transferListener;
    }

    /**
     * When this is set, the focusability of this view will be reset to
     * FOCUS_AFTER_DESCENDANTS whenever requestFocus is called. This is usually
     * necessary in touch mode where this view will get focus instead of its
     * children.
     */
    public void setResetFocusability(boolean resetFocusability) {
        mResetFocusability = resetFocusability;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        if (mResetFocusability) {
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
