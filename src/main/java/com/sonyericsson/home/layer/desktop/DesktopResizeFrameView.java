package com.sonyericsson.home.layer.desktop;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sonyericsson.xhome.R;

/**
 * A frame with resize handles, placed around a view that is being resized.
 */
public class DesktopResizeFrameView extends FrameLayout {

    private final View parentView;
    private final View targetView;
    private final DesktopRect targetRect;
    private final int stepY;
    private final int stepX;
    private final int edges;
    private final int minResizeWidth;
    private final int minResizeHeight;

    private int insetLeft;
    private int insetRight;
    private int insetTop;
    private int insetBottom;
    private int handleSize;
    private final int hitArea;

    private final ImageView leftHandle;
    private final ImageView rightHandle;
    private final ImageView topHandle;
    private final ImageView bottomHandle;

    private final Rect frameRect = new Rect();
    private int offsetX;
    private int offsetY;
    private final Rect deltaRect = new Rect();

    private boolean leftEdge = false;
    private boolean rightEdge = false;
    private boolean topEdge = false;
    private boolean bottomEdge = false;
    private int measuredWidth;
    private int measuredHeight;
    private int parentOffsetX;
    private int parentOffsetY;

    /**
     * Construct a resize frame.
     *
     * @param context
     *            The context.
     * @param parent
     *            The parent view.
     * @param cellWidth
     *            The cell width.
     * @param cellHeight
     *            The cell height.
     * @param targetView
     *            The view of the widget that is being resized.
     * @param targetRect
     *            The rect of the widget that is being resized.
     * @param resizeEdges
     *            The edges that are allowed to be resized.
     * @param minResizeWidth
     *            The minimum width allowed when resizing, in pixels.
     * @param minResizeHeight
     *            The minimum height allowed when resizing, in pixels.
     * @param bounds
     *            Padding around the target view. {@link NinePatch} bounds can
     *            be used, or <code>null</code> for a default padding.
     */
    public DesktopResizeFrameView(final Context context, final View parent,
                    final int cellWidth, final int cellHeight,
                    final View targetView, final DesktopRect targetRect,
                    final int resizeEdges, final int minResizeWidth,
                    final int minResizeHeight, final Rect bounds) {
        super(context);

        parentView = parent;

        stepX = cellWidth;
        stepY = cellHeight;

        this.targetView = targetView;
        this.targetRect = targetRect;
        this.edges = resizeEdges;

        this.minResizeWidth = minResizeWidth;
        this.minResizeHeight = minResizeHeight;

        float density = context.getResources().getDisplayMetrics().density;
        // With density 1.5: handleSize is ceil(24 * 1.5) = 36 px, and the default padding is
        // ceil(8 * 1.5) = 12 px.
        handleSize = (int)Math.ceil(HANDLE_SIZE_DP * density);

        Rect usePadding = bounds;
        if (usePadding == null) {
            final int padding = (int)Math.ceil(
                    ICON_PADDING_DP * density);
            usePadding = new Rect(padding, padding, padding, padding);
        }

        // Each inset is the part of a handle that the padding cannot cover, and is never negative.
        // Example: a 36 px handle with 12 px padding gives a 24 px inset.
        insetLeft = Math.max(handleSize - usePadding.left, 0);
        insetTop = Math.max(handleSize - usePadding.top, 0);
        insetRight = Math.max(handleSize - usePadding.right, 0);
        insetBottom = Math.max(handleSize - usePadding.bottom, 0);
        // Edge hit zones are twice the handle size, 72 px at density 1.5.
        hitArea = handleSize * 2;


        setBackgroundResource(R.drawable.widget_resize_frame_holo);
        setPadding(0, 0, 0, 0);

        leftHandle = new ImageView(context);
        leftHandle.setImageResource(R.drawable.widget_resize_handle_left);
        addView(leftHandle, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));

        rightHandle = new ImageView(context);
        rightHandle.setImageResource(R.drawable.widget_resize_handle_right);
        addView(rightHandle, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        topHandle = new ImageView(context);
        topHandle.setImageResource(R.drawable.widget_resize_handle_top);
        addView(topHandle, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        bottomHandle = new ImageView(context);
        bottomHandle.setImageResource(R.drawable.widget_resize_handle_bottom);
        addView(bottomHandle, new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // Handles are hidden only for exactly one axis. With both bits set, all four stay visible.
        if (edges == ALLOW_RESIZE_HORIZONTAL) {
            topHandle.setVisibility(View.GONE);
            bottomHandle.setVisibility(View.GONE);
        } else if (edges == ALLOW_RESIZE_VERTICAL) {
            leftHandle.setVisibility(View.GONE);
            rightHandle.setVisibility(View.GONE);
        }

        // The frame starts around the target view's current bounds.
        resetFrame();
    }

    /**
     * @return The rect of the frame, relative to the parent's padded area.
     */
    public final Rect getFrameRect() {
        return frameRect;
    }

    /**
     * Check if hit happened on an allowed edge of the frame. Also used to set
     * what edges are to be resized, by calling
     * {@link #applyResize(int, int)} later.
     *
     * @param x
     *            The x position local to this view's top-left corner.
     * @param y
     *            The y position local to this view's top-left corner.
     * @return True if the hit happened on an established edge.
     */
    public final boolean hitTestEdges(final int x, final int y) {
        final boolean allowHorizontal = (edges & ALLOW_RESIZE_HORIZONTAL) != 0;
        final boolean allowVertical = (edges & ALLOW_RESIZE_VERTICAL) != 0;
        // On a view narrower than two hit areas, one touch can hit both opposite edges.
        // applyResize then uses the left or top edge only.
        leftEdge = x < hitArea && allowHorizontal;
        rightEdge = x > getWidth() - hitArea && allowHorizontal;
        topEdge = y < hitArea && allowVertical;
        bottomEdge = y > getHeight() - hitArea && allowVertical;

        final boolean hit = leftEdge || rightEdge || topEdge || bottomEdge;

        // Snapshots size and position at the start of the gesture. applyResize measures every
        // delta against this snapshot.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        parentOffsetX = getLeft() - parentView.getPaddingLeft();
        parentOffsetY = getTop() - parentView.getPaddingTop();

        // Clears the cells already reported, so a new gesture starts counting from zero.
        offsetX = 0;
        offsetY = 0;

        // While dragging, only the grabbed handles stay visible.
        if (hit) {
            leftHandle.setAlpha(leftEdge ? 1.0f : 0.0f);
            rightHandle.setAlpha(rightEdge ? 1.0f : 0.0f);
            topHandle.setAlpha(topEdge ? 1.0f : 0.0f);
            bottomHandle.setAlpha(bottomEdge ? 1.0f : 0.0f);
        }

        return hit;
    }

    /**
     * @return The delta rect. The rect will contain all values set to 0 if no
     *         resize has been applied.
     */
    public final Rect getDeltaRect() {
        return deltaRect;
    }

    /**
     * Apply a resize event based on a change in screen x,y coordinates (e.g.
     * from a motion event). This will cause the frame to grow or shrink based
     * on which edge got hit in a previous call to
     * {@link #hitTestEdges(int, int)}.
     *
     * @param dX
     *            The delta x on screen.
     * @param dY
     *            The delta y on screen.
     */
    public final void applyResize(final int dX, final int dY) {
        final int parentWidth = parentView.getWidth() -
                parentView.getPaddingLeft() - parentView.getPaddingRight();
        final int parentHeight = parentView.getHeight() -
                parentView.getPaddingBottom() - parentView.getPaddingTop();

        //enforce resize within panes
        int deltaX = dX;
        int deltaY = dY;
        // Left edge: the frame may reach at most one handle size past the padded area's left side,
        // and must stay at least two hit areas (4 * handleSize) wide.
        if (leftEdge) {
            deltaX = Math.max(-parentOffsetX - handleSize, deltaX);
            deltaX = Math.min(measuredWidth - hitArea * 2, deltaX);
        } else if (rightEdge) {
            deltaX = Math.min(parentWidth - (parentOffsetX + measuredWidth - handleSize), deltaX);
            deltaX = Math.max(-measuredWidth + hitArea * 2, deltaX);
        }

        // Applies the same limits vertically, against the parent's padded height.
        if (topEdge) {
            deltaY = Math.max(-parentOffsetY - handleSize, deltaY);
            deltaY = Math.min(measuredHeight - hitArea * 2, deltaY);
        } else if (bottomEdge) {
            deltaY = Math.min(parentHeight - (parentOffsetY + measuredHeight - handleSize), deltaY);
            deltaY = Math.max(-measuredHeight + hitArea * 2, deltaY);
        }

        if (leftEdge) {
            frameRect.left = parentOffsetX + deltaX;
        } else if (rightEdge) {
            frameRect.right = parentOffsetX + measuredWidth + deltaX;
        }

        if (topEdge) {
            frameRect.top = parentOffsetY + deltaY;
        } else if (bottomEdge) {
            frameRect.bottom = parentOffsetY + measuredHeight + deltaY;
        }

        // Calculate delta in number of cells
        final float cellDeltaX = deltaX / (float)stepX - offsetX;
        final float cellDeltaY = deltaY / (float)stepY - offsetY;

        // A change counts only past 0.66 of a cell, then rounds. With 100 px cells, a 70 px drag
        // gives 1 cell. Going on to 120 px gives 1.2 - 1 = 0.2, so nothing. At 170 px, another
        // cell is reported.
        final int changeX = Math.abs(cellDeltaX) > MAX_ROUNDING_ERROR ?
                Math.round(cellDeltaX) : 0;
        final int changeY = Math.abs(cellDeltaY) > MAX_ROUNDING_ERROR ?
                Math.round(cellDeltaY) : 0;

        // The delta rect holds only this call's change, not the total.
        deltaRect.set(0, 0, 0, 0);

        final boolean resize = changeX != 0 || changeY != 0;
        if (resize) {
            // For left and top the sign is flipped: a drag of -1 cell gives delta left = +1,
            // meaning the frame grew by one cell on that side.
            if (leftEdge) {
                final int xd = changeX * -1;
                offsetX -= xd;
                deltaRect.left = xd;
            } else if (rightEdge) {
                offsetX += changeX;
                deltaRect.right = changeX;
            }

            if (topEdge) {
                final int yd = changeY * -1;
                offsetY -= yd;
                deltaRect.top = yd;
            } else if (bottomEdge) {
                offsetY += changeY;
                deltaRect.bottom = changeY;
            }
        }
    }

    public final DesktopRect getTargetRect() {
        return targetRect;
    }

    /**
     * @return The minimum height allowed when resizing, in pixels.
     */
    public final int getMinResizeHeight() {
        return minResizeHeight;
    }

    /**
     * @return The minimum width allowed when resizing, in pixels.
     */
    public final int getMinResizeWidth() {
        return minResizeWidth;
    }

    public final View getTargetView() {
        return targetView;
    }

    /**
     * Fits the frame back around the target view, with insets, relative to the parent's padded
     * area, and shows all handles again.
     */
    public final void resetFrame() {
        final int w = targetView.getWidth() + insetLeft + insetRight;
        final int h = targetView.getHeight() + insetTop + insetBottom;
        final int left = targetView.getLeft() - parentView.getPaddingLeft() -
                insetLeft;
        final int top = targetView.getTop() - parentView.getPaddingTop() -
                insetTop;

        frameRect.set(left, top, left + w, top + h);

        leftHandle.setAlpha(1.0f);
        rightHandle.setAlpha(1.0f);
        topHandle.setAlpha(1.0f);
        bottomHandle.setAlpha(1.0f);
    }

    /**
     * Bit flags for the resize edges; both may be combined.
     */
    public static final int ALLOW_RESIZE_HORIZONTAL = 0x01;
    public static final int ALLOW_RESIZE_VERTICAL = 0x02;

    /**
     * The share of a cell a drag must pass before it counts as a one-cell change.
     */
    private static final float MAX_ROUNDING_ERROR = 0.66f;

    private static final float HANDLE_SIZE_DP = 24.0f;
    private static final float ICON_PADDING_DP = 8.0f;
}
