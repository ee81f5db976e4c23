package com.sonyericsson.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The scene node is a widget that is part of a scene graph. Children are drawn in the order in
 * which they were added to the parent, or sorted by their {@link #order} if
 * {@link #clipToBounds} is set.
 */
public class SceneNode {
    protected static final String TAG = SceneNode.class.getSimpleName();
    protected static final PorterDuffXfermode SRC_XFERMODE =
            new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Any custom data associated with this node, shown by {@link #toString()}.
     */
    protected Object tag = null;


    /** The horizontal position of this node in the parent. */
    protected float x;

    /** The vertical position of this node in the parent. */
    protected float y;

    /** The Z order of this node specifying drawing order in the parent. */
    protected float order;

    /**
     * The pivot determines the position of the node in relation to {@link #x}. This
     * is 0 corresponds to the left of the node and 1 corresponds to the right. A value of 0.5
     * corresponds to the middle of the node. All pivots are (0.5, 0.5) by default by the center of
     * the object.
     */
    protected float pivotX;

    /**
     * The pivot determines the position of the node in relation to {@link #y}. This
     * is 0 corresponds to the top of the node and 1 corresponds to the bottom. A value of 0.5
     * corresponds to the middle of the node. All pivots are (0.5, 0.5) by default by the center of
     * the object.
     */
    protected float pivotY;

    /** The width of the node, in pixels. */
    protected float width;

    /** The height of the node, in pixels. */
    protected float height;

    /**
     * The screen X position of this node, updated when drawn. This position is relative to the root
     * node of the graph and is an absolute position in the scene.
     */
    protected int screenX;

    /**
     * The screen Y position of this node, updated when drawn. This position is relative to the root
     * node of the graph and is an absolute position in the scene.
     */
    protected int screenY;

    /**
     * Defines additional spacing in the node's bounds. The padding is excluded from {@link #width}
     * and {@link #height} parameters on the node. The padding is specified as left, right, top and
     * bottom edges expanded outwards relative to the bounds of the node.
     */
    protected RectF padding;

    /**
     * Specified the margins between nodes. The parameters are the same as for {@link #padding}
     * except that the space is reduced relative to the bounds and padding of the node.
     */
    protected RectF margins;

    /** The alpha channel of the paint controls the transparency of this node. */
    protected Paint paint;

    /** Specifies if this node is visible. */
    protected boolean visible;

    /**
     * Raw list of SceneNode, created on the first addChild; null means no children, so readers
     * check for null.
     */
    protected ArrayList children;

    /**
     * The parent of this node is the node that contains it. The parent is {@code null} only for the
     * root node.
     */
    protected SceneNode parent;

    // 0: no clipping, 1: clip to the node's size, otherwise clip to clipRect.
    protected int clipMode;
    /**
     * Clip area in node-local pixels, offset by the node's left/top when drawn; rewritten on every
     * draw in clipMode 1.
     */
    protected RectF clipRect;

    /** Optional paint used to fill this node's background. */
    protected Paint bg;

    // Draw children sorted by their order.
    protected boolean clipToBounds;

    // Buffer used to sort children.
    protected SceneNode[] sortBuffer;

    public SceneNode() {
        paint = new Paint();

        padding = new RectF();
        margins = new RectF();
        visible = true;
        // Centre pivot: x and y name the middle of the node until changed.
        setPivot(0.5f, 0.5f);
    }

    /**
     * Adds a child node at the end of the list of children.
     * 
     * @param child The child node to add. May not be {@code null}.
     */
    public final void addChild(SceneNode child) {
        if (children == null) {
            children = new ArrayList();
        }

        // The child is not removed from a previous parent's list; only its parent field is
        // replaced.
        children.add(child);

        child.parent = this;
    }

    /**
     * Removes all children, recursively detaching their own children as well.
     */
    public final void removeAllChildren() {
        if (children != null) {
            // Removing from the end keeps the remaining indices valid; the recursion detaches the
            // whole subtree.
            for (int i = children.size() - 1; i >= 0; --i) {
                SceneNode child = (SceneNode) children.remove(i);
                if (child != null) {
                    child.parent = null;
                    child.removeAllChildren();
                }
            }
        }
    }

    /**
     * Returns the child at the given index.
     * 
     * @param n The index of the child.
     * @return The child node.
     */
    public final SceneNode getChild(int n) {
        // Throws NullPointerException before any child was added, since the list is created
        // lazily.
        return (SceneNode) children.get(n);
    }

    /**
     * Sets the (relative) position of this node.
     * 
     * @param x New X position.
     * @param y New Y position.
     */
    public final void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Sets the margins for this node.
     * 
     * @param left Left value.
     * @param top Top value.
     * @param right Right value.
     * @param bottom Bottom value.
     */
    public final void setMargins(float left, float top, float right, float bottom) {
        margins.set(left, top, right, bottom);
    }

    /**
     * Sets the pivot of this node.
     * 
     * @param x Pivot X.
     * @param y Pivot Y.
     */
    public final void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    /**
     * Returns the child count of the node.
     * 
     * @return The number of children.
     */
    public final int getChildCount() {
        return children != null ? children.size() : 0;
    }

    /**
     * Returns the paint used when drawing this node.
     * 
     * @return A Paint object.
     */
    public final Paint getPaint() {
        return paint;
    }

    /**
     * Returns the (local) top Y coordinate of the node.
     */
    public final float getTop() {
        // The pivot offsets the top: y 100, height 40, pivotY 0.5 gives top 80.
        return y - getHeight() * pivotY;
    }

    public final float getBottom() {
        return getTop() + getHeight();
    }

    /**
     * Sets the (local) size of the node.
     * 
     * @param width Width.
     * @param height Height.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the height of this node. The height includes the vertical padding.
     * 
     * @return The height in pixels.
     */
    public float getHeight() {
        return height + padding.top + padding.bottom;
    }

    /**
     * Returns the inner height of the node, that is, the height, excluding padding and margin.
     */
    public final float getInnerHeight() {
        // getHeight already adds padding, so for the base class this is the height minus the
        // vertical margins.
        return getHeight() - padding.top - padding.bottom - margins.top - margins.bottom;
    }

    /**
     * Returns the (local) X position of the node.
     * 
     * @return The X position, in pixels.
     */
    public final float getX() {
        return x;
    }

    /**
     * Returns the (local) left X position of the node.
     * 
     * @return The X position, in pixels.
     */
    private float getLeftEdge() {
        // Same pivot rule as getTop: x 100, width 40, pivotX 0.25 gives left 90.
        return x - getWidth() * pivotX;
    }

    /**
     * Returns the pivot Y of the node.
     * 
     * @return The Y pivot.
     */
    public final float getPivotY() {
        return pivotY;
    }

    /**
     * Returns the width of the node. The width includes the horizontal padding.
     * 
     * @return The width in pixels.
     */
    public float getWidth() {
        return width + padding.left + padding.right;
    }

    /**
     * Returns the inner width of the node, that is, the width excluding padding and margin.
     * 
     * @return The inner width in pixels.
     */
    public final float getInnerWidth() {
        return getWidth() - padding.left - padding.right - margins.left - margins.right;
    }

    /**
     * Returns the right X position of the node excluding padding and margin.
     * 
     * @return The X position, in pixels.
     */
    public final float getInnerRight() {
        return getLeftEdge() + getWidth() - padding.right - margins.right;
    }

    /**
     * Draws this node at the origin.
     */
    public final void draw(Canvas canvas) {
        drawAt(canvas, 0.0f, 0.0f);
    }

    /**
     * Draw at x/y.
     */
    public void drawAt(Canvas canvas, float x, float y) {
        if (!visible) {
            return;
        }

        float left = x + getLeftEdge();
        float top = y + getTop();

        // Truncated to int and kept for hit tests, so touch positions match the last drawn frame.
        screenX = (int) left;
        screenY = (int) top;

        if (clipMode != 0) {
            if (clipRect == null) {
                clipRect = new RectF();
            }

            if (clipMode == 1) {
                // Rebuilt from the current size each draw; abs keeps the clip valid for a negative
                // size, such as one from a negative scale.
                clipRect.set(0.0f, 0.0f, Math.abs(getWidth()), Math.abs(getHeight()));
            }

            // Paired with the restore at the end under the same clipMode test; the two must stay
            // in step.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(
                    clipRect.left + left,
                    clipRect.top + top,
                    clipRect.right + left,
                    clipRect.bottom + top);
        }

        float px = left + padding.left;
        float py = top + padding.top;

        // Draw background if any.
        if (bg != null) {
            canvas.drawRect(px, py, px + getWidth(), py + getHeight(), bg);
        }

        // Draw the content.
        if (paint.getAlpha() != 0) {
            onDraw(canvas, px, py);
        }

        if (children != null && children.size() != 0) {
            if (clipToBounds) {
                // Children are placed relative to this node's x/y, its pivot point, not its left
                // edge; this matches getAbsoluteX/Y.
                drawSorted(canvas, this.x + x, this.y + y);
            } else {
                drawChildren(canvas, this.x + x, this.y + y);
            }
        }

        if (clipMode != 0) {
            canvas.restore();
        }
    }

    protected void drawChildren(Canvas canvas, float x, float y) {
        ArrayList children = this.children;
        // Size is read once, so the list must not shrink while children draw.
        for (int i = 0, z = children.size(); i < z; ++i) {
            ((SceneNode) children.get(i)).drawAt(canvas, x, y);
        }
    }

    protected void drawSorted(Canvas canvas, float x, float y) {
        int z = children.size();
        // The buffer only grows and is reused across draws; toArray fills it in place when it is
        // large enough.
        if (sortBuffer == null || sortBuffer.length < z) {
            sortBuffer = new SceneNode[z];
        }

        sortBuffer = (SceneNode[]) children.toArray(sortBuffer);
        SceneNode[] children = sortBuffer;

        // Use insertion sort to insert by increasing order.
        for (int i = 1; i < z; ++i) {
            final SceneNode child = children[i];
            final float childOrder = child.order;
            // Insertion sort is stable because ties stop at >= below, so equal order values keep
            // their add order. The children list itself is never reordered.
            if (childOrder < children[i - 1].order) {
                children[i] = children[i - 1];

                int j = i - 2;
                for (; j >= 0; --j) {
                    if (childOrder >= children[j].order) {
                        break;
                    }
                    children[j + 1] = children[j];
                }

                children[j + 1] = child;
            }
        }

        // Draw children.
        final SceneNode[] s = sortBuffer;
        for (int i = 0; i < z; ++i) {
            s[i].drawAt(canvas, x, y);
        }

        // Cleanup so we don't leak references.
        Arrays.fill(sortBuffer, null);
    }

    /**
     * Called when the view should render its content.
     * 
     * @param x Recommended x coordinate to use when rendering.
     * @param y Recommended y coordinate to use when rendering.
     * @param canvas The canvas on which the background will be drawn
     */
    public void onDraw(Canvas canvas, float x, float y) {
    }

    /**
     * Sets a tag on the scene node. Does nothing by default.
     * 
     * @param tag The tag.
     */
    public void setTag(String tag) {
    }

    /**
     * Called by {@link #dispatchTouch(MotionEvent)} when no child consumed the event.
     * 
     * @return <b>true</b> if the event should be consumed, <b>false</b> otherwise.
     */
    public boolean onTouch(MotionEvent e) {
        return false;
    }

    /**
     * Callback for touch events.
     */
    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    /**
     * Dispatch touch to children.
     */
    public boolean dispatchTouch(MotionEvent e) {
        // Last child first, so the child added last sees the event first; the first true stops
        // dispatch. Visibility and order are not consulted.
        int n = children != null ? children.size() : 0;
        for (int i = n - 1; i >= 0; --i) {
            if (((SceneNode) children.get(i)).dispatchTouch(e)) {
                return true;
            }
        }
        return onTouch(e);
    }

    /**
     * Dispatch touch event to children.
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Same order as dispatchTouch, but ends in onTouchEvent, the method PressableNode handles.
        int n = children != null ? children.size() : 0;
        for (int i = n - 1; i >= 0; --i) {
            if (((SceneNode) children.get(i)).dispatchTouchEvent(e)) {
                return true;
            }
        }

        return onTouchEvent(e);
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setPivotLocation(float x, float y) {
        this.x = x - (1.0f - pivotX) * getWidth();
        this.y = y - (0.5f - pivotY) * getHeight();
    }

    /**
     * Centres this node horizontally on the given node and aligns their bottoms, in the
     * coordinates of this node's own parent. The argument shadows the parent field.
     */
    public final void placeRelativeTo(SceneNode parent) {
        this.setLocation((0.5f - parent.pivotX) * parent.getWidth() + parent.getAbsoluteX()
                + (this.parent == null ? 0 : -this.parent.getAbsoluteX())
                - (0.5f - pivotX) * getWidth(),
                parent.getAbsoluteY() + (1 - parent.pivotY) * parent.getHeight()
                        + (this.parent == null ? 0 : -this.parent.getAbsoluteY())
                        - (1 - pivotY) * getHeight());
    }

    /**
     * Centres this node horizontally on the aligned node's inner area. Vertically, puts this
     * node's anchor fraction (0 top, 1 bottom) at fraction startAt down that inner area: inner top
     * 50, inner height 100, startAt 0.5, anchor 1 puts this node's bottom at 100.
     */
    public final void alignWith(SceneNode aligned, float startAt, float anchor) {
        RectF margins = aligned.margins;
        RectF padding = aligned.padding;
        // Float.MIN_VALUE is the smallest positive float, so 0 remains a usable argument.
        float y = this.y;

        float x = (aligned.getAbsoluteX() - aligned.pivotX * aligned.getWidth() - padding.left
                + margins.left + aligned.getInnerWidth() * .5f)
                + (this.parent == null ? 0 : -this.parent.getAbsoluteX())
                - (0.5f - this.pivotX) * getWidth();

        // Float.MIN_VALUE for either argument keeps the current vertical position.
        if (startAt != Float.MIN_VALUE && anchor != Float.MIN_VALUE) {
            y = (aligned.getAbsoluteY() - aligned.pivotY * aligned.getHeight() - padding.top
                    + margins.top +
                    aligned.getInnerHeight() * startAt)
                    + (this.parent == null ? 0 : -this.parent.getAbsoluteY())
                    - (anchor - this.pivotY) * getHeight();
        }

        this.setLocation(x, y);
    }

    /**
     * Sums y up the parent chain with pivots ignored, giving the pivot point in root coordinates,
     * the same frame drawAt passes to children.
     */
    private float getAbsoluteY() {
        float y = this.y;

        SceneNode parent = this;
        for (;;) {
            parent = parent.parent;
            if (parent == null) {
                break;
            } else {
                y += parent.y;
            }
        }
        return y;
    }

    private float getAbsoluteX() {
        float x = this.x;

        SceneNode parent = this;
        for (;;) {
            parent = parent.parent;
            if (parent == null) {
                break;
            } else {
                x += parent.x;
            }
        }
        return x;
    }

    @Override
    public String toString() {
        int cc = children != null ? children.size() : 0;

        // tag shows only if a subclass sets it; setTag here stores nothing.
        String name = tag != null ? tag + " (" + super.toString() + ") " : super.toString();
        name += " [x=" + x
                + ", y=" + y
                + ", w=" + width
                + ", h=" + height
                + ", visible=" + visible
                + ", order=" + order
                + ", children=" + cc
                + "]";

        return name;
    }
}
