/*
 * Draws a scrollable grid of add-item tiles as a tree of nodes: a root holding a row layout of
 * tiles, plus a content node with a hidden nine-patch highlight. The tree, the column geometry and
 * the FlingScroller are built on the first onLayout, because they need the measured size, so items
 * can only be added after that. Each add method wraps an info object in a tile and passes it to
 * layoutItem, which places it in the next grid cell and grows the scroll range. Selection moves
 * the highlight and the scroller to a tile and announces the tile's text.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.ListView;

import com.sonyericsson.util.RtlUtils;
import com.sonyericsson.widget.BlankNode;
import com.sonyericsson.widget.NinePatchNode;
import com.sonyericsson.motion.FrameScheduler;
import com.sonyericsson.motion.TouchTracker;
import com.sonyericsson.motion.Worker;
import com.sonyericsson.xhome.R;

public class AddWidgetView extends View {

    protected BlankNode root;

    protected FlingScroller scroller;

    protected Worker worker;

    protected DividedListLayout listLayout;

    protected Callback listener;

    protected BlankNode contentNode;

    protected NinePatchNode ninePatchNode;

    protected Context context;

    /**
     * Guards the one-time setup in onLayout. Later layout passes, even with a new size, reuse the
     * geometry computed the first time.
     */
    protected boolean laidOut;

    protected boolean pressed;

    /**
     * scrollRange, scrollExtent and scrollOffset are what the platform scrollbar reads through the
     * computeVerticalScroll methods.
     */
    private int scrollRange;

    private int scrollExtent;

    float scrollOffset;

    EdgeEffect topEdgeEffect;

    EdgeEffect bottomEdgeEffect;

    /**
     * Grid column count, read once from an integer resource.
     */
    final int columns;

    protected float touchSlop;

    protected float longPressSlop;

    /**
     * Tiles ignore presses and clicks while the list moves faster than velocityThreshold; dragging
     * marks a touch that landed on still-moving content.
     */
    float velocityThreshold;

    boolean scrolling;

    boolean dragging;

    protected PagedLoader pagedLoader;

    protected FrameScheduler frameScheduler;

    protected LightingColorFilter colorFilter;

    /**
     * Index of the highlighted tile; -1 means nothing is selected.
     */
    protected int selectedIndex;

    private final float rowHeightFraction;

    /**
     * When true, tile x positions are negated, mirroring the grid so the first column sits on the
     * right.
     */
    boolean isRtl;

    float lastPosition;

    AccessibilityAnnouncer announcer;

    protected TouchTracker touchTracker;

    private float columnWidth;

    private float padding;

    /**
     * Height of one row: the preview height (view height times rowHeightFraction) plus room for
     * one line of text.
     */
    private float itemHeight;

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    public AddWidgetView(Context context, float rowHeightFraction) {
        super(context, null);
        this.context = context;

        setVerticalScrollBarEnabled(true);
        setVerticalFadingEdgeEnabled(true);

        // The scrollbar and fading-edge setup takes a TypedArray from the theme even though no
        // attributes are requested, and the array must be recycled afterwards.
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[0]);
        initializeScrollbars(a);
        initializeFadingEdge(a);
        a.recycle();

        isRtl = RtlUtils.isRtl(this.context);
        topEdgeEffect = new EdgeEffect(context);
        bottomEdgeEffect = new EdgeEffect(context);

        // A non-positive fraction falls back to 0.2, so each preview takes a fifth of the view
        // height.
        if (rowHeightFraction > 0) {
            this.rowHeightFraction = rowHeightFraction;
        } else {
            this.rowHeightFraction = 0.2f;
        }

        Resources res = context.getResources();
        this.columns = res.getInteger(R.integer.homeadd_nr_of_grid_columns);

        // load placeholder image for preview image
        Bitmap bitmap = NinePatchNode.loadPlaceholder(res);
        // One placeholder bitmap is shared by all four tile types.
        WidgetPreviewItem.setBitmap(bitmap);
        CategoryItem.setBitmap(bitmap);
        FolderIcon.setBitmap(bitmap);
        ShortcutIconProvider.setBitmap(bitmap);

        worker = new Worker();
        pagedLoader = new PagedLoader(context);
        pagedLoader.setDistanceLimit();

        frameScheduler = new FrameScheduler();
        touchTracker = new TouchTracker(context, new GestureHandler(this));
        // Multiplying by white keeps every color channel, and 0x4F is then added to each channel,
        // which lightens whatever the filter is applied to.
        colorFilter = new LightingColorFilter(0x00FFFFFF, 0x004F4F4F);

        this.setFocusable(true);
        selectedIndex = -1;

        // Takes the default background of a throwaway ListView, so the grid matches the platform
        // list look.
        Drawable drawable = (new ListView(this.context)).getBackground();
        this.setBackgroundDrawable(drawable);

        announcer = new AccessibilityAnnouncer(this);
    }

    public static void startAnimations() {
    }

    public static void pauseAnimations() {
    }

    public static void resumeAnimations() {
    }

    /**
     * Reports whether the tile at idx is highlighted; an index outside the layout gives false.
     */
    protected final boolean isItemReady(int idx) {
        BaseAddItem item = getItemAt(idx);
        return item != null ? item.isHighlighted() : false;
    }

    /**
     * Highlights the tile at idx and redraws; an out-of-range index does nothing.
     */
    protected final void resetItem(int idx) {
        BaseAddItem item = getItemAt(idx);
        if (item != null) {
            item.highlight();
            invalidate();
        }
    }

    /**
     * Fading is at full strength on both edges at all times, whatever the scroll position.
     */
    protected float getTopFadingEdgeStrength() {
        return 1f;
    }

    protected float getBottomFadingEdgeStrength() {
        return 1f;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return this.scrollExtent;
    }

    @Override
    protected int computeVerticalScrollOffset() {
        // The float offset is truncated for the scrollbar, so 120.9 reports as 120.
        return (int) this.scrollOffset;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return this.scrollRange;
    }

    /**
     * Lets the scroll listener show the scrollbar.
     */
    @Override
    protected boolean awakenScrollBars() {
        return super.awakenScrollBars();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scheduled frame work runs before the tree is drawn, so changes it makes appear in this
        // same frame.
        this.frameScheduler.dispatchFrame();
        root.draw(canvas);
    }

    /**
     * Returns null for any index outside 0..childCount-1, including the -1 that means no
     * selection.
     */
    public final BaseAddItem getItemAt(int idx) {
        if (idx >= 0 && idx < this.listLayout.getChildCount()) {
            return (BaseAddItem) listLayout.getChild(idx);
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!this.laidOut) {
            this.laidOut = true;
            int w = this.getWidth();
            int h = this.getHeight();
            // Example: a 1080 px wide view with 4 columns gives 270 px columns. With a 1600 px
            // height and a fraction of 0.2, each preview is 320 px tall plus the text padding.
            columnWidth = w / (float)columns;

            padding = BaseAddItem.measureTextHeight(context);
            float previewHeight = h * rowHeightFraction;
            itemHeight = previewHeight + padding;

            root = new BlankNode();
            listLayout = new WidgetRowLayout(this, context, columns, w);
            listLayout.setOffsetRange(-h, h);
            listLayout.setSize(w, h);
            root.addChild(listLayout);
            // The visible extent reported to the scrollbar is the height of the row layout.
            scrollExtent = (int) listLayout.getHeight();

            contentNode = new BlankNode();
            root.addChild(contentNode);
            ninePatchNode = new NinePatchNode(context.getResources());
            ninePatchNode.setVisible(false);
            contentNode.addChild(ninePatchNode);

            this.setOnFocusChangeListener(new FocusChangeHandler(this));
            this.setOnKeyListener(new KeyNavigationHandler(this));

            scroller = new FlingScroller(frameScheduler);
            scroller.resetDragFactor();
            scroller.resetVelocityScale();
            scroller.resetFlingExponent();
            scroller.setStiffnessHigh();
            // With h = 1600, both fling and snap thresholds are 800 px and overscroll is capped at
            // 1600 px.
            scroller.setFlingThreshold(h * 0.5f);
            scroller.setSnapThreshold(h * 0.5f);
            scroller.setOverscrollLimit(h);
            scroller.softenOverscroll();
            scroller.softenEdges();
            scroller.slowSnap();
            scroller.resetFriction();
            scroller.addListener(new OverscrollListener(this));

            root.setSize(w, h);
            // Centering the root puts node coordinates relative to the view's center, which is why
            // layoutItem starts columns at -w/2 and rows at minus half the layout height.
            root.setLocation(w * 0.5f, h * 0.5f);
            listLayout.placeRelativeTo(root);
            // For h = 1600 this gives a 16 px touch slop and a 40 px long-press slop.
            touchSlop = h * 0.01f;
            longPressSlop = h * 0.025f;
            // Same limit GestureHandler uses: content moving faster than touchSlop is not tapped.
            velocityThreshold = touchSlop;

            if (listener != null) {
                // Tells the listener attached by the activity that the node tree now exists.
                listener.onComplete();
            }
            listLayout.selectAt(scroller.getPosition());
            invalidate();
            if (pagedLoader != null) {
                pagedLoader.stop();
            }
        }
    }

    @Override
    public boolean onHoverEvent(MotionEvent e) {
        // Hover events go to the node tree first; only an event the tree does not take falls back
        // to the default hover handling.
        boolean dispatched = root.dispatchTouch(e);
        if (!dispatched) {
            return super.onHoverEvent(e);
        }
        return dispatched;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Every touch event reaches the node tree, but whether the event counts as consumed is
        // decided only by the TouchTracker.
        root.dispatchTouchEvent(e);
        return touchTracker.onTouchEvent(e);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (!bottomEdgeEffect.isFinished()) {
            int width = getWidth();
            int height = getHeight();
            int restoreCount = canvas.save();
            // The translate followed by a 180 degree rotation about (width, 0) maps an effect
            // point (x, y) to (width - x, height - y), so the glow's top edge lands on the view's
            // bottom edge. The save and restore keep this transform from affecting the top effect
            // drawn next.
            canvas.translate(-width, height);
            canvas.rotate(180, width, 0);
            bottomEdgeEffect.setSize(width, height);
            bottomEdgeEffect.draw(canvas);
            canvas.restoreToCount(restoreCount);
        }

        if (!topEdgeEffect.isFinished()) {
            int width = getWidth();
            int height = getHeight();
            topEdgeEffect.setSize(width, height);
            topEdgeEffect.draw(canvas);
        }
    }

    private void layoutItem(BaseAddItem item) {
        float height;
        float x;
        item.setSize(columnWidth, itemHeight);

        // Read before addChild, so itemCount is this tile's own index. For example, with 4 columns
        // the tile at index 6 sits in column 2, and the tile one row above it is index 2.
        final int itemCount = listLayout.getChildCount();
        listLayout.addChild(item);

        BaseAddItem prevItem;
        if (itemCount < columns) {
            prevItem = null;
        } else {
            prevItem = (BaseAddItem) listLayout.getChild(itemCount - columns);
        }

        final float w = getWidth();
        // Centers the tile in its column: for w = 1080 and 4 columns, column 1 gives -540 + 3 *
        // 135 = -135, and in RTL the sign flips to +135.
        x = -(w / 2.f) +
            (((itemCount % columns) * 2.f) + 1) * (w / (columns * 2));
        if (isRtl) {
            x *= -1.f;
        }

        // The first row starts at the top of the layout, offset by the tile's pivot, and each
        // later tile goes directly below the tile one row up. With a 1600 px layout, 400 px tiles
        // and a pivot of 0.5, rows sit at -600, -200, 200 and so on.
        if (prevItem == null) {
            final float h = -listLayout.getHeight() / 2.f;
            height = h + item.getHeight() * item.getPivotY();
        } else {
            final float prevItemPosition = prevItem.getPosition();
            height = prevItemPosition + prevItem.getHeight();
        }

        item.setAlpha(height);
        item.setLocation(x, height);

        final float h = getHeight() / 2.f;
        final float position = item.getPosition() + (item.getHeight() / 2.f);
        // When a tile's bottom passes the lower half of the view, the scroll limit grows. A tile
        // at 1000 px with height 400 ends at 1200, past 800 for a 1600 px view, so the scroller
        // may move 400 px and the range becomes 2000.
        if (position > h) {
            this.scroller.setMaxPosition(position - h);
            this.scrollRange = (int)(position + h);
        }

        if (pagedLoader != null) {
            // Tiles within the layout's range are laid out now and reselected from the current
            // scroll position. Others stay hidden and are handed to the worker as an
            // ItemUpdateAction.
            if (listLayout.isInRange(item)) {
                item.layout(context);
                pagedLoader.addItem(item);
                listLayout.selectAt(scroller.getPosition());
                invalidate();
            } else {
                item.setVisible(false);
                worker.post(new ItemUpdateAction(this, item));
            }
        }
    }

    public final void addWidget(WidgetItemInfo widgetInfo) {
        BaseAddItem widgetView = new WidgetItemView(this, context, widgetInfo, padding);
        layoutItem(widgetView);
    }

    public final void addCategory(CategoryInfo categoryInfo) {
        BaseAddItem categoryItemView = new CategoryItemView(this, context, categoryInfo, padding);
        layoutItem(categoryItemView);
    }

    public final void addShortcut(ShortcutInfo shortcutInfo) {
        ShortcutIconProvider shortcutItemView =
                new ShortcutItemView(this, context, shortcutInfo, padding);
        // Shortcut tiles have their scale reset before placement, unlike the other tile types.
        shortcutItemView.resetScale();
        layoutItem(shortcutItemView);
    }

    public final void addFolder(FolderInfo folderInfo) {
        BaseAddItem folderItemView = new FolderItemView(this, context, folderInfo, padding);
        layoutItem(folderItemView);
    }

    protected final void selectDefaultItem() {
        // Within 1% of the layout height from the top, the first tile is chosen. Otherwise the
        // tile at getAbsoluteX() and its two neighbours compete, and the one with the smallest
        // absolute position, closest to the center line, wins. If all three are missing, the
        // previous selectedIndex stays.
        if (scroller.getPosition() < 0.01f * listLayout.getHeight()) {
            selectedIndex = 0;
        } else {
            float minDistance = Float.MAX_VALUE;
            int next = listLayout.getAbsoluteX();

            BaseAddItem item = getItemAt(next);

            if (item != null) {
                float h = Math.abs(item.getPosition());
                if (h < minDistance) {
                    minDistance = h;
                    selectedIndex = next;
                }
            }
            item = getItemAt(next - 1);
            if (item != null) {
                float h = Math.abs(item.getPosition());
                if (h < minDistance) {
                    minDistance = h;
                    selectedIndex = next - 1;
                }
            }
            item = getItemAt(next + 1);
            if (item != null) {
                float h = Math.abs(item.getPosition());
                if (h < minDistance) {
                    selectedIndex = next + 1;
                }
            }

            // Snaps to the start of the row: with 4 columns, 6 becomes 4, and in RTL that becomes
            // 7. An unset -1 becomes 0, because Java's remainder keeps the sign of the dividend.
            selectedIndex = selectedIndex - (selectedIndex % columns);
            if (isRtl) {
                selectedIndex += columns - 1;
            }
        }

        BaseAddItem item = getItemAt(selectedIndex);
        if (item != null) {
            final float position = item.getPosition();
            this.ninePatchNode.setLocation(item.getX(), position);
            scroller.scrollTo(position);
            invalidate();

            // The default pick is announced after 1000 ms, while an explicit selectItem announces
            // after 150 ms.
            loadPage(item.getText(), 1000);
        }
    }

    protected final void selectItem(int idx) {
        BaseAddItem item = getItemAt(idx);
        if (item != null) {
            selectedIndex = idx;
            final float position = item.getPosition();
            this.ninePatchNode.setLocation(item.getX(), position);
            scroller.scrollTo(position);
            invalidate();

            loadPage(item.getText(), 150);
        }
    }

    public final void stopLoading() {
        // Only drops queued announcements; the worker and the node tree stay until
        // releaseResources.
        announcer.cancelAnnouncements();
    }

    public final void releaseResources() {
        if (worker != null) {
            worker.shutdown();
        }
        if (pagedLoader != null) {
            pagedLoader.start();
        }
        // The root exists only after the first layout, hence the null check; removing its children
        // drops every tile.
        if (root != null) {
            root.removeAllChildren();
        }
    }

    /**
     * Only schedules an accessibility announcement of the text after delay milliseconds.
     */
    private void loadPage(String contentDescription, int delay) {
        announcer.announceDelayed(contentDescription, delay);
    }

    /**
     * Clears the highlight of the tile at idx; an out-of-range index does nothing.
     */
    protected final void clearItem(int idx) {
        BaseAddItem item = getItemAt(idx);
        if (item != null) {
            item.clearHighlight();
            invalidate();
        }
    }

}
