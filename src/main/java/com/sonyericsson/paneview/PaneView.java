/*
 * Lays out adapter items on horizontally paged panes that can also scroll vertically, and keeps a
 * child view bound only while its item is near the viewport or still animating. Two ScrollerBase
 * objects hold the horizontal pane position and the vertical scroll position in pane-width units;
 * toPixels and toPaneOffset convert these to and from pixels, flipping the sign when doMirror is
 * set. updateItems rebuilds the item map from the adapter into one of two alternating HashMaps,
 * matching old items by stable id so their views and renderers carry over. onLayout,
 * updateVisibleItems and bindItem then attach, place, measure or recycle views by view type.
 * dispatchDraw paints the backplate, the selection drawable, renderer-driven animations and each
 * child, and focusSearch redirects focus into neighbouring panes when the parent's result is
 * rejected or missing.
 */
package com.sonyericsson.paneview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.RectPool;
import com.sonyericsson.util.ScrollerBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class PaneView extends AdapterView {

    /**
     * Number of panes from adapter.getPaneCount(), or 0 with no adapter; it bounds pane indices in
     * setCurrentIndex, hasNext/hasPrevious, the fling range and the backplate drawing, while item
     * loops run over adapter.getCount() instead.
     */
    int itemCount;

    PaneClickListener touchListener;

    /**
     * Most layout, draw and focus paths call this adapter without a null check, so they assume
     * setAdapter has been given a non-null adapter first.
     */
    PaneAdapter adapter;

    /**
     * When set, requestChildFocus scrolls vertically so a newly focused child comes into view.
     */
    private boolean verticalScrollEnabled;

    // Margin between panes as a fraction of the view width.
    private float paneMargin;

    /**
     * When set, onTouchEvent and dispatchHoverEvent refuse events that land inside the view's
     * padding.
     */
    private boolean rejectPaddingTouch;

    /**
     * Two item maps used in turn: updateItems fills one while the other still holds the previous
     * generation for matching by id, then points items at the filled one.
     */
    private HashMap itemMapOne = new HashMap();

    private HashMap itemMapTwo = new HashMap();

    /**
     * Current map from key to PaneItem; keys are adapter item ids when hasStableIds() is true,
     * otherwise adapter positions.
     */
    HashMap items = itemMapOne;

    /**
     * Values of items ordered by PaneComparator; dispatchDraw walks this list, so it sets the
     * order in which children are drawn.
     */
    private ArrayList sortedItems = new ArrayList();

    /**
     * Maps an item view type to a LinkedList of removed views kept for reuse; recycleItem appends
     * to the tail and obtainRecycledView takes from the head, so the oldest view is reused first.
     */
    private HashMap recycledViews = new HashMap();

    /**
     * Holders for views of items that left the adapter while an exit renderer still runs;
     * dispatchDraw keeps drawing them until the renderer reports done, then detaches the view and
     * drops the holder.
     */
    private LinkedList transientItems = new LinkedList();

    private PaneViewCallback itemViewListener;

    /**
     * Renderer that can take over drawing; while one is set, setOverlay turns off focus for this
     * view and its descendants.
     */
    private PaneRenderer overlay;

    PaneAnimationCallback mInteractionListener;

    private PaneScrollCallback scrollListener;

    private PaneUpdateCallback layoutListener;

    /**
     * Supplies renderers for appearing, moving, disappearing and standard animations; finished
     * renderers are passed back through setPane.
     */
    private PaneSource rendererFactory;

    private final Paint paint = new Paint();

    /**
     * When set, each bound item gets a renderer from getPaneAt, and dispatchDraw starts a new one
     * after a non-standard animation ends.
     */
    private boolean standardRenderers = false;

    /**
     * Widens the fling target range in adjustFlingTarget by one pane at each end.
     */
    boolean infiniteScroll = false;

    /**
     * Pixel length of one pane step, set in onSizeChanged; it stays 0 until the first size change,
     * so pixel conversions made earlier divide or multiply by zero.
     */
    private int paneWidth;

    /**
     * Focus padding insets are subtracted in getDrawingRect, which shapes both the view's focus
     * highlight and the edge rect used in focusSearch.
     */
    private int focusPaddingLeft;

    private int focusPaddingRight;

    private int focusPaddingTop;

    private int focusPaddingBottom;

    // Minimum fling velocity that moves the target to the adjacent pane.
    int velocityThreshold;

    boolean dragEnabled = false;

    /**
     * PaneFocusFinder used by findNextFocusInPane to pick among the focusables of a neighbouring
     * pane.
     */
    private PaneFocusFinder velocityTracker = new PaneFocusFinder();

    private Drawable selectedItemDrawable;

    private Drawable focusedItemDrawable;

    /**
     * Item whose view holds focus or was picked by setSelection; dispatchDraw highlights it,
     * getSelectedView and getFocusedRect report it.
     */
    PaneItem selectedItem;

    private View.OnKeyListener itemKeyListener;

    private View.OnFocusChangeListener itemFocusListener;

    /**
     * Last value given to setFocusable, restored after an overlay is removed and after each item
     * rebuild.
     */
    private boolean focusable;

    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener;

    private boolean preferExternalFocus;

    private boolean preventExternalFocus;

    /**
     * Union of child bounds touched since the last draw; layout and scroll paths invalidate only
     * this area, and dispatchDraw resets it to an inverted rect, which Rect.union treats as empty.
     */
    Rect dirtyRect = new Rect();

    /**
     * When set, software-rendered children are drawn by copying their drawing cache with
     * blitPaint.
     */
    private boolean srcBlit;

    /**
     * Horizontal position in panes: 0.0 shows the first pane, 1.5 is halfway between the second
     * and third.
     */
    ScrollerBase paneDynamics;

    /**
     * Vertical scroll position, in the same pane-width units as the horizontal one, kept between 0
     * and maxScroll by scrollByDistance.
     */
    ScrollerBase scrollDynamics;

    /**
     * True when a selection drawable was painted this frame; cache blitting is then skipped, since
     * SRC mode would overwrite the highlight instead of blending over it.
     */
    private boolean selectedDrawn;

    private PaneTouchTracker touchHandler;

    /**
     * Posted by scheduleLayout and removed by cancelScheduledLayout and setFrozen.
     */
    private Runnable updateRunnable;

    private PaneDataObserver dataObserver;

    protected boolean touchLocked;

    boolean updatePending;

    /**
     * True between onAnimationStart and onAnimationEnd on the interaction listener, so each start
     * is paired with one end and repeats are suppressed.
     */
    boolean notifyPending;

    /**
     * Mirrors the pane direction: pixel conversions change sign, and next/previous pane steps
     * swap.
     */
    boolean doMirror;

    /**
     * Largest vertical scroll, in pane-width units, needed for the lowest item bottom to reach the
     * view bottom; 0 means nothing overflows, which also hides the vertical scroll bar.
     */
    float maxScroll;

    /**
     * Drawable painted behind the current pane and the next one, shifted by backplateOffset and
     * sized to backplateSize or the view width.
     */
    public Drawable backplate;

    private int backplateOffset;

    private int backplateSize;

    /**
     * While set, updateMaxScroll leaves maxScroll unchanged.
     */
    private boolean frozen;

    /**
     * Builds the helper objects, each given this view; the touch tracker also gets the scaled
     * touch slop and the long-press timeout.
     */
    public PaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Children are offered focus first; the view itself takes focus only when none of them
        // does.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchHandler = new PaneTouchTracker(new PaneTouchHandler(this), touchSlop,
                ViewConfiguration.getLongPressTimeout());
        dataObserver = new PaneDataObserver(this);
        updateRunnable = new PaneScrollRunnable(this);
        paneDynamics = new PaneAnimationListener(this);
        scrollDynamics = new PaneScrollListener(this);
        itemKeyListener = new PaneKeyListener(this);
        itemFocusListener = new PaneFocusListener(this);
        touchModeListener = new PaneTouchModeListener(this);
    }

    /**
     * Static bridge to the private toPaneOffset.
     */
    static float pixelsToPaneOffset(PaneView view, float pixels) {
        return view.toPaneOffset(pixels);
    }

    // Moves the fling target one pane further when the velocity exceeds the threshold.
    static float adjustFlingTarget(PaneView view, float velocity, float position, float target) {
        // Target range is 0 to itemCount - 1, or -1 to itemCount when infinite scroll is on.
        float min = 0.0f;
        float max = view.itemCount - 1;
        if (view.infiniteScroll) {
            min = -1.0f;
            max += 1.0f;
        }

        // Unmirrored, a fast fling to the left while the position is already past the target moves
        // the target one pane further. Example: threshold 500, velocity -800, position 2.3, target
        // 2 gives target 3 if 3 is within range. Mirrored, the same conditions move the other way.
        if (!view.doMirror) {
            if (velocity < -view.velocityThreshold && position > target && target < max) {
                target += 1.0f;
            } else if (velocity > view.velocityThreshold && position < target && target > min) {
                target -= 1.0f;
            }
        } else if (velocity < -view.velocityThreshold && position < target && target > min) {
            target -= 1.0f;
        } else if (velocity > view.velocityThreshold && position > target && target < max) {
            target += 1.0f;
        }

        return target;
    }

    /**
     * Returns the first enabled item with a view whose hit rect contains the point, in HashMap
     * iteration order, so with overlapping items the result depends on that order.
     */
    static PaneItem findItemAt(PaneView view, int x, int y) {
        Rect hitRect = RectPool.obtain();
        Iterator it = view.items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            if (item.itemView == null || !view.isItemEnabled(item)) {
                continue;
            }

            item.itemView.getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                // The pooled rect is given back on both the hit and the miss path.
                RectPool.recycle(hitRect);
                return item;
            }
        }

        RectPool.recycle(hitRect);
        return null;
    }

    static void refreshItems(PaneView view, boolean animate) {
        view.updateItems(animate);
    }

    static void scheduleUpdate(PaneView view) {
        view.scheduleLayout(false);
    }

    /**
     * Pairs with notifyInteraction: onAnimationEnd fires only if a start was sent and not yet
     * ended.
     */
    static void finishInteraction(PaneView view) {
        if (view.notifyPending && view.mInteractionListener != null) {
            view.notifyPending = false;
            view.mInteractionListener.onAnimationEnd();
        }
    }

    /**
     * Both vertical fading edges are always drawn at full strength.
     */
    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return 1.0f;
    }

    /**
     * Example: start 1, end 2, paneWidth 1000 gives 1000 px, or -1000 when mirrored.
     */
    private int pixelsBetween(float start, float end) {
        return toPixels(end - start);
    }

    /**
     * Used when the parent's focus search found nothing or was rejected. Left and right moves look
     * in the neighbouring pane and scroll to it; up and down moves look within the current pane.
     */
    private View findNextFocusInPane(View focused, int direction) {
        View nextFocus = null;
        int index = getCurrentIndex();
        Rect searchRect = null;

        // The focused rect is moved into this view's coordinates so it can be compared with
        // candidates laid out relative to this view.
        if (focused != null) {
            searchRect = new Rect();
            focused.getFocusedRect(searchRect);
            offsetDescendantRectToMyCoords(focused, searchRect);
        }

        // Left goes to nextIndex, the lower index unless mirrored. The focused rect is collapsed
        // to a zero-width line at x = 0 and searched rightward, so candidates are ranked from the
        // left edge while keeping the vertical position of the old focus.
        if (direction == View.FOCUS_LEFT && hasNext(index)) {
            ArrayList elements = collectVisibleFocusables(direction, nextIndex(index));
            if (searchRect != null) {
                searchRect.left = 0;
                searchRect.right = 0;
                nextFocus = velocityTracker.findNextFocusFromRect(elements, this, searchRect,
                        View.FOCUS_RIGHT);
            } else {
                nextFocus = velocityTracker.findNextFocus(elements, this, View.FOCUS_RIGHT);
            }

            // If nothing in that pane can take focus and the view itself is focusable, the view
            // takes focus; FOCUS_BEFORE_DESCENDANTS lets it accept focus ahead of its children,
            // and focusSearch switches back later.
            if (nextFocus == null && focusable) {
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                nextFocus = this;
            }

            // The pane scroll happens even when no focus target is found.
            scrollToNextVisual();
        } else if (direction == View.FOCUS_RIGHT && hasPrevious(index)) {
            ArrayList elements = collectVisibleFocusables(direction, previousIndex(index));
            if (searchRect != null) {
                searchRect.left = getWidth();
                searchRect.right = searchRect.left;
                nextFocus = velocityTracker.findNextFocusFromRect(elements, this, searchRect,
                        View.FOCUS_LEFT);
            } else {
                nextFocus = velocityTracker.findNextFocus(elements, this, View.FOCUS_LEFT);
            }

            if (nextFocus == null && focusable) {
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                nextFocus = this;
            }

            scrollToPreviousVisual();
        } else if (direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
            ArrayList elements = collectVisibleFocusables(direction, index);
            if (searchRect != null) {
                nextFocus = velocityTracker.findNextFocusFromRect(elements, this, searchRect,
                        direction);
            }
        }

        // collectVisibleFocusables can bind a view without adding it as a child, so the chosen
        // view's top ancestor is attached here before focus moves to it.
        if (nextFocus != null && nextFocus != this) {
            attachAncestor(nextFocus);
        }

        return nextFocus;
    }

    /**
     * Places each enabled item as if pane origin were on screen and collects focusables from the
     * items that then overlap the view horizontally.
     */
    private ArrayList collectVisibleFocusables(int direction, int origin) {
        ArrayList items = new ArrayList();
        int paneScroll = toPixels(scrollDynamics.getPosition());
        Rect bounds = RectPool.obtain();
        Iterator it = this.items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            if (adapter.isEnabled(item.position)) {
                bounds.set(item.paneInfo.bounds);
                // Offsets are relative to origin, not the current position. Example: origin 2,
                // item in pane 3, paneWidth 1000, left padding 20 gives a shift of 1020 px.
                bounds.offset(pixelsBetween(origin, item.paneInfo.index) + getPaddingLeft(), -paneScroll
                        + getPaddingTop());
                if (bounds.right > 0 && bounds.left < getWidth()) {
                    if (item.itemView != null) {
                        // Views that already exist are only moved, not laid out again.
                        item.itemView.offsetLeftAndRight(bounds.left - item.itemView.getLeft());
                        item.itemView.offsetTopAndBottom(bounds.top - item.itemView.getTop());
                    } else {
                        // stable=false binds and lays out the view without adding it as a child,
                        // so it can be searched before it becomes one.
                        bindItem(item, bounds, false);
                    }

                    if (item.itemView != null) {
                        item.itemView.addFocusables(items, direction, FOCUSABLES_ALL);
                    }
                }
            }
        }

        RectPool.recycle(bounds);
        return items;
    }

    /**
     * A null drawable draws nothing.
     */
    private static void drawDrawable(Canvas canvas, Drawable drawable, Rect bounds) {
        if (drawable != null) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // When the view itself gains focus the selection is dropped, so dispatchDraw stops
        // highlighting an item and getFocusedRect falls back to the view's own rect.
        if (gainFocus) {
            selectedItem = null;
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Walks up from view; when the chain ends at null without meeting this view, its topmost
     * ancestor (or view itself) is attached here. Views already under this view are left alone.
     */
    private void attachAncestor(View view) {
        ViewParent ancestor = view.getParent();
        View child = view;
        while (ancestor != null && ancestor != this) {
            child = (View) ancestor;
            ancestor = child.getParent();
        }

        if (ancestor == null) {
            attachView(child);
        }
    }

    /**
     * Gives WRAP_CONTENT params to a view without any. A view still in the window but without a
     * parent (see isDetached) is reattached with attachViewToParent; any other is added in layout,
     * which does not request another layout pass.
     */
    private void attachView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        if (isDetached(view)) {
            attachViewToParent(view, -1, params);
        } else {
            addViewInLayout(view, -1, params, true);
        }

        // Spacer views are set GONE when recycleIfSpacer detaches them, so they are made visible
        // again here.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Converts a descendant's focused rect to root coordinates, so rects from different subtrees
     * can be compared in focusSearch.
     */
    private void getFocusedRectOf(View descendant, Rect out) {
        descendant.getFocusedRect(out);
        offsetRectToRoot(descendant, out);
    }

    private void offsetRectToRoot(View descendant, Rect rect) {
        ViewGroup root = (ViewGroup) getRootView();
        if (root != null) {
            root.offsetDescendantRectToMyCoords(descendant, rect);
        }
    }

    /**
     * Events go to the tracker, and the gesture is taken from the children once the tracker
     * reports dragging, or at once while touch is locked.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchLocked) {
            touchHandler.onTouchEvent(ev);
        }
        return touchHandler.isDragging() || touchLocked;
    }

    /**
     * A touch in the padding cancels the tracker and is declined; any other event is consumed,
     * even while touch is locked and the tracker is not fed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rejectPaddingTouch && ((event.getX() < getPaddingLeft())
                || (event.getY() < getPaddingTop())
                || (event.getX() > (getWidth() - getPaddingRight()))
                || (event.getY() > (getHeight() - getPaddingBottom())))) {
             touchHandler.cancel();
             return false;
        }
        if (!touchLocked) {
            touchHandler.onTouchEvent(event);
        }
        return true;
    }

    /**
     * Lays out items that have a renderer or are visible at the current pane position; the views
     * of other items are recycled by type.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        float offset = paneDynamics.getPosition();
        Rect viewport = RectPool.obtain();
        viewport.set(0, 0, r - l, b - t);
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            // Items with a renderer keep their views even off screen so the animation can still
            // draw them.
            if (item.renderer == null && !isItemVisible(item.paneInfo, offset, viewport)) {
                if (item.itemView != null) {
                    recycleItem(item);
                }

                continue;
            }

            layoutItemAt(item, offset);
        }

        updateMaxScroll(items.values());
        // An overlay that is not animating is asked through onMove whether it takes over. If it
        // does, it receives the on-screen rect of every item's adapter object and the selection is
        // cleared; if not, it is prepared and dropped.
        if (overlay != null && !overlay.isAnimating()) {
            if (overlay.onMove(getWidth(), getHeight())) {
                Rect bounds = RectPool.obtain();
                it = items.values().iterator();
                while (it.hasNext()) {
                    PaneItem item = (PaneItem) it.next();
                    bounds.set(item.paneInfo.bounds);
                    offset = paneDynamics.getPosition();
                    // Example: item in pane 2, position 1.5, paneWidth 1000, scroll 0 gives a
                    // shift of 500 px to the right before padding.
                    bounds.offset(toPixels(item.paneInfo.index - offset),
                            -toPixels(scrollDynamics.getPosition()));
                    bounds.offset(getPaddingLeft(), getPaddingTop());
                    overlay.layoutItem(adapter.getItem(item.position), bounds);
                }

                RectPool.recycle(bounds);
                selectedItem = null;
                overlay.reset();
            } else {
                overlay.prepare();
                overlay = null;
            }
        }

        RectPool.recycle(viewport);
        // Only the area gathered in dirtyRect by layoutItemAt, plus whatever was already there, is
        // redrawn.
        invalidate(dirtyRect);
        if (layoutListener != null) {
            layoutListener.onPanesChanged();
        }
    }

    /**
     * Places an item at its offset from the given pane position, binds and attaches it
     * (stable=true), and adds its new bounds to dirtyRect.
     */
    private void layoutItemAt(PaneItem item, float offset) {
        Rect bounds = RectPool.obtain();
        bounds.set(item.paneInfo.bounds);
        bounds.offset(toPixels(item.paneInfo.index - offset) + getPaddingLeft(), -toPixels(scrollDynamics
                .getPosition()) + getPaddingTop());
        bindItem(item, bounds, true);
        addDirtyRect(item.itemView);
        RectPool.recycle(bounds);
    }

    /**
     * Three cases: a view marked not visible by updateItems is rebound by passing it to the
     * adapter as convertView; a missing view starts from a pooled view of the item's type; a
     * visible view is only laid out again. stable decides whether a new view is attached as a
     * child now.
     */
    private void bindItem(PaneItem item, Rect bounds, boolean stable) {
        int relative = item.position;
        View view = null;
        boolean attached = false;
        boolean changed = false;
        // With stable ids, the item's id must still match the adapter's id at its position; a
        // mismatch means the data changed without a notification, and binding stops with an
        // exception.
        if (adapter.hasStableIds() && item.itemId != adapter.getItemId(relative)) {
            throw new IllegalStateException("ID has changed!" +
                    "A posible cause of this is that the client has changed the data" +
                    " without notifiying us (via the observer on the adapter)." +
                    "If the IDs are not stable, hasStableIds() should return false.");
        }

        if (item.itemView != null && !item.visible) {
            view = adapter.getView(relative, item.itemView, this);
            attached = isAttached(view);
            // If the adapter returns a different view, the old one goes back to the pool and the
            // new one is attached in its place.
            if (view != item.itemView) {
                ErrorLog.logError("PaneView", "convertView does not seem to be handled"
                        + " efficiently by the adaptor");
                recycleItem(item);
                attachItemView(item, view, stable);
            }

            changed = true;
            item.visible = true;
        } else if (item.itemView == null) {
            // obtainRecycledView returns null when no view of this type is pooled, in which case
            // the adapter creates a new view.
            int type = adapter.getItemViewType(relative);
            view = obtainRecycledView(type);
            view = adapter.getView(relative, view, this);
            attached = isAttached(view);

            changed = true;
            attachItemView(item, view, stable);
        }

        if (item.renderer == null && standardRenderers) {
            startRenderer(item);
        }

        view = item.itemView;
        if (view != null) {
            updateLayerType(item);

            if (changed) {
                // Fixed panes keep whatever focus settings the adapter gave their view; other
                // items are focusable exactly when enabled and then get this view's key and focus
                // listeners.
                if (!adapter.isPaneFixed(item.position)) {
                    if (adapter.isEnabled(item.position)) {
                        view.setFocusable(true);
                        view.setOnKeyListener(itemKeyListener);
                        view.setOnFocusChangeListener(itemFocusListener);
                    } else {
                        view.setFocusable(false);
                        view.setOnKeyListener(null);
                        view.setOnFocusChangeListener(null);
                    }
                }

                // Measuring is skipped for a view already in a window with no layout request. The
                // specs OR EXACTLY with the size, which matches MeasureSpec.makeMeasureSpec for
                // sizes that fit in the size bits.
                if (!attached || view.isLayoutRequested()) {
                    int wspec = MeasureSpec.EXACTLY;
                    int hspec = MeasureSpec.EXACTLY;
                    view.measure(wspec | item.paneInfo.bounds.width(), hspec | item.paneInfo.bounds.height());
                }
            }

            // Layout runs on every call, so moving an item only needs new bounds.
            view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }

    private static boolean isAttached(View view) {
        return view != null && view.getWindowToken() != null;
    }

    /**
     * Recycles any previous view, removes a kept spacer view that differs from the new one, turns
     * on the drawing cache used for blitting and reports onViewAttached. With animate false a
     * window-attached view without a parent is removed from the detached state and not added; with
     * true the view becomes a child.
     */
    private void attachItemView(PaneItem item, View view, boolean animate) {
        if (view != null) {
            if (item.itemView != null) {
                recycleItem(item);
            }

            if (item.detachedView != null && item.detachedView != view) {
                removeDetachedView(item.detachedView, false);
            }

            // Without attaching, a view left in the detached state would stay tied to this view,
            // so it is removed first.
            if (!animate && isDetached(view)) {
                removeDetachedView(view, false);
            }

            item.itemView = view;
            item.detachedView = null;
            item.itemView.setDrawingCacheEnabled(true);
            if (itemViewListener != null) {
                itemViewListener.onViewAttached(item.position, view);
            }

            if (animate) {
                attachView(view);
            }
        }
    }

    /**
     * Takes itemView, or detachedView when there is none, removes it by the path that matches its
     * state, and clears both fields.
     */
    private void detachItem(RecycledItem item) {
        View view;
        if (item.itemView != null) {
            view = item.itemView;
        } else {
            view = item.detachedView;
        }

        if (isDetached(view)) {
            removeDetachedView(view, false);
        } else {
            removeViewInLayout(view);
        }

        item.itemView = null;
        item.detachedView = null;
    }

    /**
     * Recomputes maxScroll from all item bottoms. Example: height 800, lowest bottom 1300,
     * paneWidth 1000 gives 0.5.
     */
    private void updateMaxScroll(Collection items) {
        if (!frozen) {
            int maxHeight = getHeight();
            maxScroll = 0.0f;
            Iterator it = items.iterator();
            while (it.hasNext()) {
                PaneItem item = (PaneItem) it.next();
                if (item.paneInfo.bounds.bottom > maxHeight) {
                    float yoffset = toPaneOffset(item.paneInfo.bounds.bottom - maxHeight);
                    if (yoffset > maxScroll) {
                        maxScroll = yoffset;
                    }
                }
            }
        }
    }

    /**
     * True only for views that still have a window token but no parent, which is the state
     * detachViewFromParent leaves them in.
     */
    private static boolean isDetached(View view) {
        return isAttached(view) && view.getParent() == null;
    }

    /**
     * Calls onUpdate on each item's PaneInfo, drops the reference and empties the map; item views
     * are not touched here, so callers detach them first.
     */
    private static void recycleAll(HashMap items) {
        Iterator itemIterator = items.values().iterator();
        while (itemIterator.hasNext()) {
            PaneItem item = (PaneItem) itemIterator.next();
            item.paneInfo.onUpdate();
            item.paneInfo = null;
        }

        items.clear();
    }

    /**
     * Sends onAnimationStart once; later calls do nothing until finishInteraction sends the
     * matching end.
     */
    final void notifyInteraction() {
        if (!notifyPending && mInteractionListener != null) {
            notifyPending = true;
            mInteractionListener.onAnimationStart();
        }
    }

    final void cancelScheduledLayout() {
        updatePending = false;
        removeCallbacks(updateRunnable);
    }

    /**
     * Returns false without drawing when the item has no renderer. The canvas is shifted by the
     * current pane and scroll offsets while bounds are given at the item's absolute pane position,
     * so renderers work in absolute coordinates; callers treat a false result as the animation
     * having ended.
     */
    private boolean drawRenderer(Canvas canvas, RecycledItem item, float offset) {
        if (item.renderer == null) {
            return false;
        }

        canvas.save();
        canvas.translate(-toPixels(offset - 0.0f), -toPixels(scrollDynamics.getPosition()));
        Rect bounds = RectPool.obtain();
        bounds.set(item.paneInfo.bounds);
        bounds.offset(toPixels(item.paneInfo.index - 0.0f) + getPaddingLeft(), getPaddingTop());

        boolean active = item.renderer.draw(item.itemView, canvas, bounds, SystemClock
                .uptimeMillis());

        RectPool.recycle(bounds);
        canvas.restore();
        return active;
    }

    /**
     * Items more than one pane from the position are rejected before any rect math. Example: at
     * 1.2, pane 3 (1.8 away) fails at once and pane 2 goes on to the intersect test.
     */
    private boolean isItemVisible(PaneInfo info, float xoffset, Rect viewport) {
        if (info.index - xoffset > 1.0f) {
            return false;
        } else if (xoffset - info.index > 1.0f) {
            return false;
        }

        Rect bounds = RectPool.obtain();
        bounds.set(info.bounds);
        bounds.offset(toPixels(info.index - xoffset), -toPixels(scrollDynamics.getPosition()));
        boolean hit = bounds.intersect(viewport);
        RectPool.recycle(bounds);
        return hit;
    }

    private boolean isItemEnabled(PaneItem item) {
        return adapter != null && adapter.isEnabled(item.position);
    }

    /**
     * Example: paneWidth 1000, offset 0.5 gives 500 px, or -500 when mirrored.
     */
    private int toPixels(float offset) {
        return !doMirror ? Math.round(paneWidth * offset) : Math.round(-offset * paneWidth);
    }

    /**
     * Inverse of toPixels: 500 px with paneWidth 1000 gives 0.5, or -0.5 when mirrored.
     */
    private float toPaneOffset(float pixels) {
        return !doMirror ? pixels / paneWidth : -pixels / paneWidth;
    }

    /**
     * Hover events follow the same padding rule as touch events.
     */
    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if (rejectPaddingTouch && ((event.getX() < getPaddingLeft())
                || (event.getY() < getPaddingTop())
                || (event.getX() > (getWidth() - getPaddingRight()))
                || (event.getY() > (getHeight() - getPaddingBottom())))) {
            return false;
        }

        return super.dispatchHoverEvent(event);
    }

    // Views of ignored view types are kept detached instead of being recycled.
    private void recycleIfSpacer(PaneItem item) {
        boolean isSpacer = adapter.getItemViewType(item.position) == PaneAdapter.IGNORE_ITEM_VIEW_TYPE;
        if (isSpacer) {
            View view = item.itemView;
            // Only views that are currently children are detached. The layer is dropped, the view
            // hidden and kept in detachedView until attachItemView or detachItem removes it, and
            // itemView is cleared so the item counts as unbound.
            if (isAttached(view) && !isDetached(view)) {
                if (itemViewListener != null) {
                    itemViewListener.onViewDetached(item.position, view);
                }
                
                view.setLayerType(View.LAYER_TYPE_NONE, null);
                view.setVisibility(View.GONE);
                detachViewFromParent(view);
                item.detachedView = view;
                item.itemView = null;
            }
        } else {
            recycleItem(item);
        }
    }

    /**
     * The listener hears about the detach before the view leaves its parent.
     */
    private void recycleItem(PaneItem item) {
        if (itemViewListener != null) {
            itemViewListener.onViewDetached(item.position, item.itemView);
        }

        // Detach the view from its parent
        final View view = item.itemView;
        // item.itemView is captured above because detachItem clears it.
        detachItem(item);

        // Views of the ignored type are not pooled; others go to the tail of their type's queue.
        int type = adapter.getItemViewType(item.position);
        if (type != PaneAdapter.IGNORE_ITEM_VIEW_TYPE) {
            LinkedList views = (LinkedList) recycledViews.get(type);
            if (views == null) {
                views = new LinkedList();
                recycledViews.put(type, views);
            }

            views.addLast(view);
        }
    }

    private void addDirtyRect(View view) {
        if (view != null) {
            dirtyRect.union(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        }
    }

    /**
     * Index step used for FOCUS_LEFT: one lower, or one higher when mirrored; hasNext checks the
     * same direction against the pane count.
     */
    private int nextIndex(int index) {
        return (doMirror ? index + 1 : index - 1);
    }

    private int previousIndex(int index) {
        return (doMirror ? index - 1 : index + 1);
    }

    /**
     * True when nextIndex would still be a valid pane: index above 0, or below itemCount - 1 when
     * mirrored.
     */
    private boolean hasNext(int index) {
        return doMirror ? (index + 1 < itemCount) : index > 0;
    }

    private boolean hasPrevious(int index) {
        return doMirror ? index > 0 : (index + 1 < itemCount);
    }

    /**
     * Returns null when no view of this type is pooled.
     */
    private View obtainRecycledView(int itemViewType) {
        LinkedList views = (LinkedList) recycledViews.get(itemViewType);
        View view = null;
        if (views != null && !views.isEmpty()) {
            view = (View) views.removeFirst();
        }

        return view;
    }

    /**
     * Pixel distance of a pane from pane 0, negative when mirrored.
     */
    public final int getAbsoluteOffset(int index) {
        return toPixels(index - 0.0f);
    }

    /**
     * Keys are ids only with stable ids; otherwise the argument is looked up as a position.
     * Returns null for unknown keys and unbound items.
     */
    public final View getViewForId(long itemId) {
        RecycledItem holder = (RecycledItem) items.get(itemId);
        return holder != null ? holder.itemView : null;
    }

    /**
     * Stops renderers on both current and transient items; transient holders keep their views
     * until dispatchDraw, which finds them without a renderer and detaches them.
     */
    public final void stopAllRenderers() {
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            stopRenderer((RecycledItem) it.next());
        }

        it = transientItems.iterator();
        while (it.hasNext()) {
            stopRenderer((RecycledItem) it.next());
        }

        invalidate();
    }

    /**
     * Clamps, then jumps with zero velocity. Example: position 0.3, offset 0.5, maxScroll 0.6
     * gives 0.6. Items are updated now, so any posted update is cancelled.
     */
    public final void scrollByDistance(float offset) {
        float toOffset = scrollDynamics.getPosition() + offset;
        toOffset = toOffset < 0.0f ? 0.0f : (toOffset > maxScroll ? maxScroll : toOffset);
        scrollDynamics.start(toOffset, 0.0f, SystemClock.uptimeMillis());
        cancelScheduledLayout();
        updateVisibleItems();
    }

    /**
     * Any earlier overlay is prepared before being replaced. Removing the overlay rebinds visible
     * items, schedules an animated update and restores the saved focus settings.
     */
    public final void setOverlay(PaneRenderer renderer) {
        if (overlay != null) {
            overlay.prepare();
        }

        overlay = renderer;
        if (overlay != null) {
            super.setFocusable(false);
            setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
            requestLayout();
        } else {
            updateVisibleItems();
            scheduleLayout(true);
            setFocusable(focusable);
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        }
    }

    public final void setVerticalDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        touchHandler.setVerticalDragEnabled(enabled);
    }

    /**
     * Nearest pane: 1.49 gives 1, 1.5 gives 2.
     */
    public final int getCurrentIndex() {
        int paneIndex = Math.round(paneDynamics.getPosition());
        return paneIndex;
    }

    /**
     * Example: index 2, position 1.4, paneWidth 1000 gives 600 px, or -600 when mirrored.
     */
    public final int getOffsetToIndex(int index) {
        int offset = toPixels(index - paneDynamics.getPosition());
        return offset;
    }

    /**
     * Freezing recomputes maxScroll one last time before locking it, and replaces any posted
     * update with a new animated one.
     */
    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
        if (this.frozen) {
            updateMaxScroll(items.values());
            removeCallbacks(updateRunnable);
            scheduleLayout(true);
        }
    }

    public final int getPaneCount() {
        return itemCount;
    }

    /**
     * Looks only at items currently in the map; returns false with no items in that pane.
     */
    public final boolean hasEnabledItemInPane(int index) {
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem holder = (PaneItem) it.next();
            if (holder.paneInfo.index == index && adapter.isEnabled(holder.position)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        touchHandler.cancelLongPress();
    }

    /**
     * In thousandths of a screen; when clampFloat returns the position unchanged the extent is
     * 1000, and the farther the position lies from that value the smaller it gets.
     */
    @Override
    protected int computeVerticalScrollExtent() {
        if (maxScroll == 0) {
            return 0;
        }

        float pos = scrollDynamics.getPosition();
        float weight = (1 - Math.abs(NumberUtils.clampFloat(pos, maxScroll) - pos));
        return (int) (1000 * weight);
    }

    /**
     * Past maxScroll the offset grows by the overshoot again, so the thumb keeps moving while
     * overscrolling.
     */
    @Override
    protected int computeVerticalScrollOffset() {
        if (maxScroll == 0) {
            return 0;
        }

        float pos = scrollDynamics.getPosition();
        float clamp = NumberUtils.clampFloat(pos, maxScroll);
        if (pos > maxScroll) {
            float delta = Math.abs(clamp - pos);
            return (int) ((clamp + delta) * 1000);
        } else {
            return (int) (1000 * clamp);
        }
    }

    /**
     * One screen plus maxScroll in thousandths: maxScroll 0.5 gives 1500.
     */
    @Override
    protected int computeVerticalScrollRange() {
        if (maxScroll == 0) {
            return 0;
        }

        return (int) (1000 * (1 + maxScroll));
    }

    public final int getVerticalScrollPixels() {
        return toPixels(scrollDynamics.getPosition());
    }

    /**
     * Out-of-range indexes return false. The dynamics restart from their current position and
     * velocity, then min and max are both set to the target so they settle on that pane; the
     * update is scheduled with animate, which also sends onAnimationStart.
     */
    public final boolean setCurrentIndex(int position) {
        if (position < 0 || position >= itemCount) {
            return false;
        }

        paneDynamics.start(paneDynamics.getPosition(), paneDynamics.getVelocity(), SystemClock
                .uptimeMillis());
        paneDynamics.setMaxPosition(position);
        paneDynamics.setMinPosition(position);
        scheduleLayout(true);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // The inverted rect counts as empty, so the unions below start afresh each frame.
        dirtyRect.set(getWidth(), getHeight(), 0, 0);

        // Drawn for the pane at the truncated position and the one after it, since two panes can
        // show during a swipe. Example: position 1.4, paneWidth 1000 gives panes 1 and 2 at -400
        // and 600 px plus backplateOffset.
        if (backplate != null) {
            int pw = backplateSize != 0 ? backplateSize : getWidth();
            int ph = getHeight();
            backplate.setBounds(0, 0, pw, ph);
            int pane = (int) paneDynamics.getPosition();
            if (pane >= 0 && pane < itemCount) {
                canvas.save();
                int x = backplateOffset + getOffsetToIndex(pane);
                canvas.translate(x, 0);
                backplate.draw(canvas);
                canvas.restore();
                dirtyRect.union(x, 0, x + pw, ph);
            }

            // The next pane is drawn whenever it exists, which also covers negative positions
            // where only pane 0 can show.
            if (pane < itemCount - 1) {
                canvas.save();
                int x = backplateOffset + getOffsetToIndex(pane + 1);
                canvas.translate(x, 0);
                backplate.draw(canvas);
                canvas.restore();
                dirtyRect.union(x, 0, x + pw, ph);
            }
        }

        // While the overlay animates, it replaces normal child drawing. Items whose adapter object
        // it reports inside a rect that meets the viewport are bound at their own pane position if
        // needed and handed to the overlay; its draw result asks for another frame.
        if (overlay != null && overlay.isAnimating()) {
            overlay.finish();
            Rect bounds = RectPool.obtain();
            Rect viewport = RectPool.obtain();
            viewport.set(0, 0, getWidth(), getHeight());
            Iterator it = items.values().iterator();
            while (it.hasNext()) {
                PaneItem layout = (PaneItem) it.next();
                Object item = adapter.getItem(layout.position);

                // isInside receives the pooled bounds rect, which the viewport test then reads.
                if (overlay.isInside(item, bounds) && Rect.intersects(viewport, bounds)) {
                    if (layout.itemView == null) {
                        layoutItemAt(layout, layout.paneInfo.index);
                    }

                    if (layout.itemView != null) {
                        overlay.attachView(item, layout.itemView);
                    }
                }
            }

            RectPool.recycle(viewport);
            RectPool.recycle(bounds);
            if (overlay.draw(canvas)) {
                invalidate();
            }
        } else {
            // Only a non-fixed, enabled selected item with a view is highlighted; the focus
            // drawable is used when its view itself has focus.
            if (selectedItem != null && selectedItem.itemView != null && !adapter.isPaneFixed(selectedItem.position) && adapter.isEnabled(selectedItem.position)) {
                Rect bounds = RectPool.obtain();
                bounds.set(selectedItem.paneInfo.bounds);
                float paneOffset = paneDynamics.getPosition();
                bounds.offset(toPixels(selectedItem.paneInfo.index - paneOffset) + getPaddingLeft(),
                        -toPixels(scrollDynamics.getPosition()) + getPaddingTop());
                if (selectedItem.itemView.isFocused()) {
                    drawDrawable(canvas, focusedItemDrawable, bounds);
                } else {
                    drawDrawable(canvas, selectedItemDrawable, bounds);
                }

                selectedDrawn = true;
                RectPool.recycle(bounds);
            } else {
                selectedDrawn = false;
            }

            float paneOffset = paneDynamics.getPosition();

            // Each transient holder is drawn by its exit renderer; once that reports done, the
            // view is detached, the renderer passed back through setPane and the holder dropped.
            // invalidate keeps frames coming while the list was non-empty.
            if (!transientItems.isEmpty()) {
                Iterator itemIterator = transientItems.iterator();
                while (itemIterator.hasNext()) {
                    RecycledItem item = (RecycledItem) itemIterator.next();
                    if (!drawRenderer(canvas, item, paneOffset)) {
                        detachItem(item);
                        rendererFactory.setPane(item.renderer);
                        item.renderer = null;
                        itemIterator.remove();
                    }
                }

                invalidate();
            }

            Rect viewport = RectPool.obtain();
            viewport.set(0, 0, getWidth(), getHeight());
            boolean redraw = false;
            int size = sortedItems.size();
            for (int i = 0; i < size; i++) {
                PaneItem item = (PaneItem) sortedItems.get(i);
                if (item.itemView != null) {
                    // Items with a renderer are drawn only by the renderer, never as plain
                    // children.
                    if (item.renderer != null) {
                        boolean active = drawRenderer(canvas, item, paneOffset);
                        // A finished non-standard renderer is stopped, the item is recycled if now
                        // off screen, and with standard renderers on a new one is started. A
                        // finished standard renderer is left in place.
                        if (!active && !item.standardRendered) {
                            stopRenderer(item);
                            if (!isItemVisible(item.paneInfo, paneOffset, viewport)) {
                                recycleIfSpacer(item);
                            }

                            if (standardRenderers) {
                                startRenderer(item);
                            }

                            redraw = true;
                        }

                        if (active) {
                            redraw = true;
                        }

                        continue;
                    }

                    Bitmap cache = null;
                    // Cache blitting only runs in software rendering with srcBlit set and no
                    // selection drawable this frame; all other cases draw the child normally.
                    if (!canvas.isHardwareAccelerated() && srcBlit && !selectedDrawn) {
                        cache = item.itemView.getDrawingCache(true);
                    }
                    
                    if (cache != null) {
                        View view = item.itemView;
                        int l = view.getLeft();
                        int t = view.getTop();
                        int r = view.getRight();
                        int b = view.getBottom();
                        if (!canvas.quickReject(l, t, r, b, Canvas.EdgeType.BW)) {
                            final int count = canvas.save();
                            canvas.translate(l, t);
                            canvas.clipRect(0, 0, r - l, b - t);
                            canvas.drawBitmap(cache, 0, 0, blitPaint);
                            canvas.restoreToCount(count);
                        }
                    } else {
                        drawChild(canvas, item.itemView, getDrawingTime());
                    }

                    addDirtyRect(item.itemView);
                }
            }

            // With an update already posted, the whole view goes into dirtyRect instead of
            // invalidating now.
            if (redraw) {
                if (updatePending) {
                    dirtyRect.set(0, 0, getWidth(), getHeight());
                } else {
                    invalidate();
                }
            }

            RectPool.recycle(viewport);
        }

        // The view's own focus highlight covers its drawing rect, inset by the focus padding.
        if (isFocused()) {
            Rect bounds = RectPool.obtain();
            getDrawingRect(bounds);
            drawDrawable(canvas, focusedItemDrawable, bounds);
            RectPool.recycle(bounds);
        }
    }

    /**
     * Adapter positions of bound items whose on-screen rect meets the view, in map iteration
     * order.
     */
    public final ArrayList getVisiblePositions() {
        ArrayList panes = new ArrayList();
        float offset = paneDynamics.getPosition();
        int paneScroll = toPixels(scrollDynamics.getPosition());
        Rect bounds = RectPool.obtain();
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            if (item.itemView != null) {
                bounds.set(item.paneInfo.bounds);
                bounds.offset(pixelsBetween(offset, item.paneInfo.index) + getPaddingLeft(), -paneScroll
                        + getPaddingTop());
                if (bounds.intersects(0, 0, getWidth(), getHeight())) {
                    panes.add(Integer.valueOf(item.position));
                }
            }
        }

        RectPool.recycle(bounds);
        return panes;
    }

    public final boolean isInteracting() {
        return notifyPending;
    }

    /**
     * A renderer chooses the layer type; without one the item gets a hardware layer when
     * accelerated and none otherwise.
     */
    private void updateLayerType(RecycledItem holder) {
        int layer = View.LAYER_TYPE_NONE;
        if (holder.renderer != null) {
            layer = holder.renderer.getLayer();
            if (holder.itemView.getLayerType() != layer) {
                holder.itemView.setLayerType(layer, null);
            }
        } else  {
            updateHardwareLayer(holder.itemView);
        }
    }

    /**
     * Renderer bounds are the item's absolute pane position plus padding, matching the translate
     * in drawRenderer. standardRendered marks it, so dispatchDraw keeps it after it ends and
     * stopRenderer clears the mark.
     */
    private void startRenderer(PaneItem item) {
        item.renderer = rendererFactory.getPaneAt(item.position);
        if (item.renderer != null) {
            Rect bounds = RectPool.obtain();
            item.standardRendered = true;
            bounds.set(item.paneInfo.bounds);
            bounds.offset(toPixels(item.paneInfo.index - 0.0f) + getPaddingLeft(), getPaddingTop());
            item.renderer.start(bounds, 0, 0, SystemClock.uptimeMillis());
            RectPool.recycle(bounds);
        }
    }

    /**
     * Rebuilds the item map from the adapter. Kept items keep their views and get move renderers,
     * new items get appear renderers, and items gone from the adapter get exit renderers or are
     * detached. The map is then swapped, re-sorted and laid out.
     */
    private void updateItems(boolean animate) {
        HashMap snapshot;
        HashMap target;
        // Picks which map receives the rebuilt items and which holds the previous ones, based on
        // whether items equals itemMapOne.
        if (items.equals(itemMapOne)) {
            target = itemMapTwo;
            snapshot = itemMapOne;
        } else {
            target = itemMapOne;
            snapshot = itemMapTwo;
        }

        // Clear the map that receives the new items
        recycleAll(target);
        if (adapter != null) {
            itemCount = adapter.getPaneCount();
            boolean stable = adapter.hasStableIds();
            // Without stable ids items cannot be matched across updates, so keys are positions and
            // animations are off.
            if (!stable) {
                animate = false;
            }

            Rect bounds = RectPool.obtain();
            // One scratch PaneInfo is filled per position and copied into the item, then handed to
            // onUpdate after the loop.
            PaneInfo info = PaneInfo.obtain();
            Rect viewport = RectPool.obtain();
            viewport.set(0, 0, getWidth(), getHeight());

            float offset = paneDynamics.getPosition();
            for (int i = 0; i < adapter.getCount(); i++) {
                adapter.fillPaneInfo(i, info);
                PaneItem item = null;
                long id = i;
                if (stable) {
                    id = adapter.getItemId(i);
                    // Removing matches from the snapshot leaves only items the adapter no longer
                    // has, for the exit pass below.
                    item = (PaneItem) snapshot.remove(id);
                }

                if (item != null) {
                    // A moved item visible before or after the move gets a renderer from
                    // getNextPane, started at its old absolute position, since paneInfo is only
                    // updated afterwards.
                    if (rendererFactory != null && !info.equals(item.paneInfo)
                            && item.renderer == null && animate) {
                        boolean visible = isItemVisible(item.paneInfo, offset, viewport);
                        visible = visible ? true : isItemVisible(info, offset, viewport);
                        if (visible) {
                            item.renderer = rendererFactory.getNextPane();
                            if (item.renderer != null) {
                                bounds.set(item.paneInfo.bounds);
                                bounds.offset(toPixels(item.paneInfo.index - 0.0f) + getPaddingLeft(),
                                        getPaddingTop());

                                item.renderer.start(bounds, 0, 0, SystemClock.uptimeMillis());
                            }
                        }
                    }

                    item.paneInfo.copyFrom(info);
                    item.position = i;
                    // visible=false makes bindItem rebind the existing view with fresh adapter
                    // data on its next call.
                    if (item.itemView != null) {
                        item.visible = false;
                    }
                } else {
                    item = new PaneItem();
                    item.paneInfo = PaneInfo.obtain();
                    item.paneInfo.copyFrom(info);
                    item.position = i;
                    item.itemId = id;
                    // New items get a renderer from getPane only when animating.
                    if (rendererFactory != null && animate) {
                        item.renderer = rendererFactory.getPane(i);
                        if (item.renderer != null) {
                            bounds.set(item.paneInfo.bounds);
                            bounds.offset(toPixels(item.paneInfo.index - 0.0f) + getPaddingLeft(),
                                    getPaddingTop());
                            item.renderer.start(bounds, 0, 0, SystemClock.uptimeMillis());
                        }
                    }
                }

                // maxScroll only grows here; updateMaxScroll below then recomputes it from scratch
                // unless frozen, in which case only this growth applies.
                if (item.paneInfo.bounds.bottom > getHeight()) {
                    float bottomY = toPaneOffset(item.paneInfo.bounds.bottom - getHeight());
                    if (bottomY > maxScroll) {
                        maxScroll = bottomY;
                    }
                }

                target.put(id, item);
            }

            updateMaxScroll(target.values());
            RectPool.recycle(viewport);

            info.onUpdate();

            RectPool.recycle(bounds);
        } else {
            itemCount = 0;
        }

        // A removed item with a view gets an exit renderer from getCurrentPane when animating; a
        // transient holder then owns the view and dispatchDraw detaches it later. Otherwise the
        // view, or a kept spacer view, is detached now.
        if (!snapshot.isEmpty()) {
            Rect bounds = RectPool.obtain();
            Iterator itemIterator = snapshot.values().iterator();
            while (itemIterator.hasNext()) {
                PaneItem item = (PaneItem) itemIterator.next();
                if (item == selectedItem) {
                    selectedItem = null;
                }

                if (item != null) {
                    if (item.itemView != null) {
                        OverlayEffect scroller = null;
                        if (rendererFactory != null && animate) {
                            scroller = rendererFactory.getCurrentPane();
                        }

                        if (scroller != null) {
                            RecycledItem holder = new RecycledItem();
                            holder.paneInfo = PaneInfo.obtain();
                            holder.paneInfo.copyFrom(item.paneInfo);
                            holder.renderer = scroller;
                            holder.itemView = item.itemView;
                            bounds.set(holder.paneInfo.bounds);
                            bounds.offset(toPixels(holder.paneInfo.index - 0.0f) + getPaddingLeft(),
                                    getPaddingTop());
                            holder.renderer.start(bounds, 0, 0, SystemClock.uptimeMillis());
                            transientItems.add(holder);
                        } else {
                            detachItem(item);
                        }
                    } else if (item.detachedView != null) {
                        detachItem(item);
                    }
                }
            }

            // The snapshot is emptied so it can receive the next rebuild.
            recycleAll(snapshot);
            RectPool.recycle(bounds);
        }

        // From here on, key lookups see the new generation; sortedItems is rebuilt to match it.
        items = target;
        sortedItems.clear();
        sortedItems.addAll(items.values());
        Collections.sort(sortedItems, new PaneComparator(this));

        if (scrollListener != null) {
            scrollListener.onScrollPosition(paneDynamics.getPosition(), itemCount);
        }

        // Clamps the position when panes are removed. Example: position 4 with itemCount now 3
        // calls setCurrentIndex(2); with 0 panes the call with -1 is rejected.
        if (paneDynamics.getPosition() > (itemCount - 1)) {
            setCurrentIndex(itemCount - 1);
        }

        // Restores the saved focusable state and lets children take focus first again.
        setFocusable(focusable);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        requestLayout();
    }

    /**
     * Passes the renderer back when a factory exists. The layer update is skipped only for a
     * standard renderer stopped while standard renderers are on.
     */
    private void stopRenderer(RecycledItem item) {
        if (item.renderer != null) {
            if (rendererFactory != null) {
                rendererFactory.setPane(item.renderer);
            }

            item.renderer = null;
            if (item.itemView != null && (!standardRenderers || standardRenderers && !item.standardRendered)) {
                updateHardwareLayer(item.itemView);
            }

            item.standardRendered = false;
        }
    }

    /**
     * Searches from this view first, falling back to the parent's search from this view.
     */
    @Override
    public View focusSearch(int direction) {
        View nextFocus = focusSearch(this, direction);
        if (nextFocus == null) {
            nextFocus = super.focusSearch(direction);
        }

        return nextFocus;
    }

    /**
     * Asks the parent, or FocusFinder within this view when preventExternalFocus is set. For left
     * and right, unless preferExternalFocus, the result is rejected when a one-pixel rect just
     * outside this view on that side ranks better by isBetterCandidate, and the neighbouring pane
     * is searched instead.
     */
    @Override
    public View focusSearch(View focused, int direction) {
        // findNextFocusInPane may have switched to FOCUS_BEFORE_DESCENDANTS, so each search starts
        // from the default.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        View nextFocus = preventExternalFocus ? FocusFinder.getInstance().findNextFocus(this,
                focused, direction) : getParent().focusSearch(focused, direction);

        if (!preferExternalFocus && nextFocus != null && focused != null) {
            boolean reject = false;
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                Rect nextRect = RectPool.obtain();
                Rect currentRect = RectPool.obtain();
                Rect targetRect = RectPool.obtain();
                getFocusedRectOf(nextFocus, nextRect);
                getFocusedRectOf(focused, currentRect);
                getDrawingRect(targetRect);
                offsetRectToRoot(this, targetRect);
                // Example: drawing rect left at 20 in root coordinates becomes a zero-width rect
                // at x = 19.
                if (direction == View.FOCUS_LEFT) {
                    targetRect.left--;
                    targetRect.right = targetRect.left;
                } else if (direction == View.FOCUS_RIGHT) {
                    targetRect.right++;
                    targetRect.left = targetRect.right;
                }

                reject = PaneFocusFinder.isBetterCandidate(direction, currentRect,
                        targetRect, nextRect);

                RectPool.recycle(nextRect);
                RectPool.recycle(currentRect);
                RectPool.recycle(targetRect);
            }

            if (reject) {
                nextFocus = null;
            }
        }

        // For up and down, an in-pane result replaces an external one unless preferExternalFocus
        // is set.
        if (nextFocus == null) {
            nextFocus = findNextFocusInPane(focused, direction);
        } else if ((direction == View.FOCUS_DOWN || direction == View.FOCUS_UP)
                && !preferExternalFocus) {

            View paneNextFocus = findNextFocusInPane(focused, direction);
            if (paneNextFocus != null) {
                nextFocus = paneNextFocus;
            }
        }

        return nextFocus;
    }

    public final boolean scrollToNextVisual() {
        return doMirror ? setCurrentIndex(getCurrentIndex() + 1) : setCurrentIndex(
                getCurrentIndex() - 1);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void getDrawingRect(Rect outRect) {
        super.getDrawingRect(outRect);
        outRect.left += focusPaddingLeft;
        outRect.top += focusPaddingTop;
        outRect.right -= focusPaddingRight;
        outRect.bottom -= focusPaddingBottom;
    }

    /**
     * Focus searches that start from this view then start at the selected item's rect.
     */
    @Override
    public void getFocusedRect(Rect r) {
        if (selectedItem != null && selectedItem.itemView != null) {
            selectedItem.itemView.getFocusedRect(r);
            offsetDescendantRectToMyCoords(selectedItem.itemView, r);
        } else {
            super.getFocusedRect(r);
        }
    }

    @Override
    public View getSelectedView() {
        return selectedItem != null ? selectedItem.itemView : null;
    }

    public final boolean scrollToNextIndex() {
        return setCurrentIndex(getCurrentIndex() + 1);
    }

    public final boolean scrollToPreviousIndex() {
        return setCurrentIndex(getCurrentIndex() - 1);
    }

    public final boolean scrollToPreviousVisual() {
        return doMirror ? setCurrentIndex(getCurrentIndex() - 1) : setCurrentIndex(
                getCurrentIndex() + 1);
    }

    /**
     * Fast path after a scroll: moves bound views by offset without a layout pass, binds items
     * that became visible, and recycles off-screen items unless they run a non-standard renderer
     * or hold focus.
     */
    public final void updateVisibleItems() {
        float paneOffset = paneDynamics.getPosition();
        int paneScroll = toPixels(scrollDynamics.getPosition());
        Rect bounds = RectPool.obtain();
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            bounds.set(item.paneInfo.bounds);
            bounds.offset(toPixels(item.paneInfo.index - paneOffset) + getPaddingLeft(), -paneScroll
                    + getPaddingTop());

            if (bounds.intersects(0, 0, getWidth(), getHeight())) {
                if (item.itemView != null) {
                    // Views without a parent are attached again before being moved.
                    if (item.itemView.getParent() == null) {
                        attachView(item.itemView);
                        item.detachedView = null;
                        updateLayerType(item);
                    }

                    item.itemView.offsetLeftAndRight(bounds.left - item.itemView.getLeft());
                    item.itemView.offsetTopAndBottom(bounds.top - item.itemView.getTop());
                } else {
                    bindItem(item, bounds, true);
                }

                addDirtyRect(item.itemView);
            } else {
                // A focused view is kept even off screen so focus is not lost.
                if (item.itemView != null && (item.renderer == null || item.renderer != null && item.standardRendered) && !item.itemView.isFocused()) {
                    stopRenderer(item);
                    recycleIfSpacer(item);
                }
            }
        }

        // Marks the same backplate areas that dispatchDraw will paint.
        if (backplate != null) {
            int pw = backplateSize != 0 ? backplateSize : getWidth();
            int ph = getHeight();
            int pane = (int) paneOffset;
            if (pane >= 0 && pane < itemCount) {
                int x = backplateOffset + getOffsetToIndex(pane);
                dirtyRect.union(x, 0, x + pw, ph);
            }

            if (pane < itemCount - 1) {
                int x = backplateOffset + getOffsetToIndex(pane + 1);
                dirtyRect.union(x, 0, x + pw, ph);
            }
        }

        RectPool.recycle(bounds);
        if (scrollListener != null) {
            scrollListener.onScrollPosition(paneOffset, itemCount);
        }

        // Scroll bars fade in without the default delay.
        awakenScrollBars(0, false);
        invalidate(dirtyRect);
    }

    /**
     * The touch-mode listener is added on attach and removed on detach, so it never outlives the
     * window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
    }

    /**
     * destroyDrawingCache frees the software cache once a hardware layer replaces it.
     */
    private void updateHardwareLayer(View view) {
        if (isHardwareAccelerated()) {
            if (view.getLayerType() != View.LAYER_TYPE_HARDWARE) {
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                view.destroyDrawingCache();
            }
        } else if (view.getLayerType() != View.LAYER_TYPE_NONE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
    }

    /**
     * Each bound view is measured exactly to its PaneInfo bounds, ignoring its own layout params.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            if (item.itemView != null) {
                item.itemView.measure(MeasureSpec.EXACTLY | item.paneInfo.bounds.width(), MeasureSpec.EXACTLY
                        | item.paneInfo.bounds.height());
            }
        }
    }

    /**
     * Forward and backward map to right and left.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (direction == View.FOCUS_FORWARD) {
            direction = View.FOCUS_RIGHT;
        } else if (direction == View.FOCUS_BACKWARD) {
            direction = View.FOCUS_LEFT;
        }

        // Without a previous rect the search starts at the corner the movement leaves from: bottom
        // right for left and up, top left for right and down.
        if (previouslyFocusedRect == null) {
            previouslyFocusedRect = new Rect();
            switch (direction) {
                case View.FOCUS_LEFT:
                case View.FOCUS_UP:
                    int height = getHeight();
                    int width = getWidth();
                    previouslyFocusedRect.set(width, height, width, height);
                    break;
                case View.FOCUS_RIGHT:
                case View.FOCUS_DOWN:
                    previouslyFocusedRect.set(0, 0, 0, 0);
                    break;
                default:
                    break;
            }
        }

        View nextFocus = FocusFinder.getInstance().findNextFocusFromRect(this,
                previouslyFocusedRect, direction);
        return nextFocus != null && nextFocus.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * The enabled item owning child becomes the selection, otherwise the selection is cleared; the
     * parent is told in both cases.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        PaneItem pane = null;
        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem layout = (PaneItem) it.next();
            if (layout.itemView == child) {
                pane = layout;
                break;
            }
        }

        if (pane != null && isItemEnabled(pane)) {
            selectedItem = pane;
            // Example: child bottom 900, height 800, paneWidth 1000 scrolls by 0.1; a child above
            // the top padding scrolls up by its top instead.
            if (verticalScrollEnabled) {
                int delta = child.getBottom() - getHeight();
                if (delta > 0) {
                    scrollByDistance(toPaneOffset(delta));
                } else {
                    int top = child.getTop();
                    if (top < getPaddingTop()) {
                        scrollByDistance(toPaneOffset(top));
                    }
                }
            }

            invalidate(dirtyRect);
        } else {
            selectedItem = null;
        }

        super.requestChildFocus(child, focused);
    }

    /**
     * Example: width 1000, margin 0.1 gives a pane step of 1100 px.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        paneWidth = (int) (w + (w * paneMargin));
    }

    /**
     * Updates run later on the UI thread; animate also sends onAnimationStart.
     */
    private void scheduleLayout(boolean animate) {
        if (animate) {
            notifyInteraction();
        }

        updatePending = true;
        post(updateRunnable);
    }

    /**
     * Adapters that are not PaneAdapter fail the cast with ClassCastException.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter((PaneAdapter) adapter);
    }

    /**
     * Moves the data observer from the old adapter to the new one and rebuilds items without
     * animation.
     */
    public void setAdapter(PaneAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }

        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }

        updateItems(false);
    }

    /**
     * blitPaint is also made here when it does not exist yet.
     */
    public void setBackplate(Drawable backplate) {
        this.backplate = backplate;
        HomeScreenSettings.applyBackgroundAlpha(backplate);
        if (blitPaint == null) {
            initPaint();
        }
    }

    public void setBackplateModifiers(int offset, int size) {
        backplateOffset = offset;
        backplateSize = size;
    }

    /**
     * Takes effect on the next layout or scroll; nothing is redrawn here.
     */
    public void setDoMirror(boolean mirror) {
        this.doMirror = mirror;
    }

    /**
     * Turning on starts standard renderers for bound items without one; turning off stops every
     * item's renderer, not only standard ones.
     */
    public void setEnableStandardRenderers(boolean enable) {
        standardRenderers = enable;
        if (standardRenderers) {
            Iterator it = items.values().iterator();
            while (it.hasNext()) {
                PaneItem layout = (PaneItem) it.next();
                if (layout.renderer == null && layout.itemView != null) {
                    startRenderer(layout);
                }
            }
        } else {
            Iterator it = items.values().iterator();
            while (it.hasNext()) {
                stopRenderer((RecycledItem) it.next());
            }
        }

        invalidate();
    }

    public void setFocusPadding(int left, int top, int right, int bottom) {
        focusPaddingLeft = left;
        focusPaddingTop = top;
        focusPaddingRight = right;
        focusPaddingBottom = bottom;
    }

    @Override
    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        super.setFocusable(focusable);
    }

    public void setFocusedItemDrawable(Drawable drawable) {
        focusedItemDrawable = drawable;
    }

    public void setInfiniteScroll(boolean enable) {
        infiniteScroll = enable;
    }

    public void setInteractionListener(PaneAnimationCallback callback) {
        mInteractionListener = callback;
    }

    public void setItemViewListener(PaneViewCallback callback) {
        itemViewListener = callback;
    }

    public void setOnLayoutListener(PaneUpdateCallback callback) {
        layoutListener = callback;
    }

    /**
     * The new dynamics continue from the old one's position and velocity; null is rejected.
     */
    public void setPaneDynamics(ScrollerBase dynamics) {
        if (dynamics == null) {
            throw new IllegalArgumentException("dynamics cannot be null");
        }

        dynamics.start(paneDynamics.getPosition(), paneDynamics.getVelocity(), SystemClock
                .uptimeMillis());
        paneDynamics = dynamics;
        touchHandler.enableHorizontalDrag();
    }

    /**
     * Takes effect at the next onSizeChanged.
     */
    public void setPaneMargin(float margin) {
        paneMargin = margin;
    }

    public void setPaneViewTouchListener(PaneClickListener listener) {
        touchListener = listener;
    }

    /**
     * Jumps to pos with zero velocity and pins min and max there; items are updated now instead of
     * by the posted update.
     */
    public void setPosition(float pos) {
        paneDynamics.start(pos, 0f, SystemClock.uptimeMillis());
        paneDynamics.setMaxPosition(pos);
        paneDynamics.setMinPosition(pos);
        cancelScheduledLayout();
        updateVisibleItems();
    }

    public void setPreferExternalFocus(boolean prefer) {
        preferExternalFocus = prefer;
    }

    public void setPreventExternalFocus(boolean prevent) {
        preventExternalFocus = prevent;
    }

    public void setRejectPaddingTouch(boolean reject) {
        rejectPaddingTouch = reject;
    }

    public void setRendererFactory(PaneSource pool) {
        rendererFactory = pool;
    }

    /**
     * The new dynamics continue from the old one's position and velocity, and vertical dragging is
     * turned on.
     */
    public void setScrollDynamics(ScrollerBase dynamics) {
        if (dynamics == null) {
            throw new IllegalArgumentException("dynamics cannot be null");
        }

        dynamics.start(scrollDynamics.getPosition(), scrollDynamics.getVelocity(), SystemClock
                .uptimeMillis());
        scrollDynamics = dynamics;
        touchHandler.setVerticalDragEnabled(true);
    }

    /**
     * A new listener hears the current position at once.
     */
    public void setScrollListener(PaneScrollCallback l) {
        scrollListener = l;
        if (scrollListener != null) {
            scrollListener.onScrollPosition(paneDynamics.getPosition(), itemCount);
        }
    }

    /**
     * Unlike scrollByDistance, the offset is not clamped to 0 and maxScroll.
     */
    public void setScrollPosition(float offset) {
        scrollDynamics.start(offset, 0f, SystemClock.uptimeMillis());
        cancelScheduledLayout();
        updateVisibleItems();
    }

    public void setSelectedItemDrawable(Drawable drawable) {
        selectedItemDrawable = drawable;
    }

    /**
     * The last enabled item at that position wins; without a match the selection stays as it was,
     * and no redraw is requested.
     */
    @Override
    public void setSelection(int pos) {

        Iterator it = items.values().iterator();
        while (it.hasNext()) {
            PaneItem item = (PaneItem) it.next();
            if (item.position == pos && isItemEnabled(item)) {
                selectedItem = item;
            }
        }
    }

    /**
     * Made on first use by setSrcBlit or setBackplate.
     */
    private Paint blitPaint;
    
    public void setSrcBlit(boolean blit) {
        srcBlit = blit;
        if (blitPaint == null) {
            initPaint();
        }
    }

    /**
     * SRC mode copies cache pixels over the destination without blending; dithering, filtering and
     * anti-aliasing are off so the copy is exact.
     */
    private void initPaint() {
        blitPaint = new Paint();
        blitPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        blitPaint.setDither(false);
        blitPaint.setFilterBitmap(false);
        blitPaint.setAntiAlias(false);
    }

    /**
     * Locking cancels any gesture and pending long press in progress; events are then intercepted
     * and consumed without reaching the tracker.
     */
    public void setTouchLocked(boolean locked) {
        touchLocked = locked;
        if (touchLocked) {
            touchHandler.cancel();
            touchHandler.cancelLongPress();
        }
    }

    public void setVelocityThreshold(int threshold) {
        velocityThreshold = threshold;
    }

    public void setVerticalScrollEnabled(boolean enabled) {
        this.verticalScrollEnabled = enabled;
    }
}
