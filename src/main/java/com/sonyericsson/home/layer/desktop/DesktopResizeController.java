/*
 * Lets the user resize a widget on the desktop grid by dragging the edges of a resize frame.
 * startResize builds the frame from the widget's provider info, adds it to the model as the
 * pending item and caches a fade-in for it. The controller is the pane view's touch interceptor,
 * so intercept turns edge drags into offsets for resizeFrameBy. resizeFrameBy grows or shrinks the
 * target rect one edge at a time, and isValidRect keeps it inside the grid, clear of other items
 * and above the minimum pixel size. On release a posted ResizeEndTask resets the frame and saves
 * if the rect changed; dismissFrame and release drop the frame.
 */
package com.sonyericsson.home.layer.desktop;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.effects.FadeScaleEffect;
import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.ResizeFrameInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.PaneAnimationProvider;
import com.sonyericsson.home.widget.AdvWidgetManager;
import com.sonyericsson.home.widget.AdvWidgetRoot;
import com.sonyericsson.home.widget.HomeAppWidgetHostView;
import com.sonyericsson.paneview.InterceptingPaneView;
import com.sonyericsson.paneview.TouchInterceptor;

/**
 * Desktop resize controller handles resizing of application widgets on the desktop.
 */
public final class DesktopResizeController implements TouchInterceptor {

    /**
     * Scratch rect reused by isValidRect to hold the pixel bounds of each candidate rect.
     */
    private final Rect bounds = new Rect();
    final DesktopModelManager desktopLayer;
    final DesktopAdapter adapter;
    private final InterceptingPaneView paneView;
    /**
     * Non-null exactly while a resize frame is shown; isActive, intercept and dismissFrame all key
     * off it.
     */
    private DesktopResizeFrameView resizeFrame;
    /**
     * Bound to the thread that constructs the controller; it defers ResizeEndTask past the current
     * touch event and is emptied by release.
     */
    private final Handler handler = new Handler();
    private final AdvWidgetManager widgetInfoProvider;
    private final PaneAnimationProvider layer;

    /**
     * Copy of the target rect taken on the touch-down that starts a drag; ResizeEndTask compares
     * the final rect against it to decide whether to save.
     */
    final DesktopRect itemRect = new DesktopRect();

    private CellGrid grid;

    /**
     * Touch-down coordinates; move and up deltas are measured from here, not from the previous
     * event, so resizeFrameBy always receives the total drag offset.
     */
    private int downX;
    private int downY;
    private boolean dragging = false;

    /**
     * Creates a new desktop resize controller.
     * @param adapter The desktop adapter.
     * @param desktopLayer The desktop layer.
     * @param grid  The cell grid.
     * @param paneView The pane view.
     * @param layer The layer.
     * @param widgetInfoProvider The advanced widget info provider.
     */
    public DesktopResizeController(DesktopAdapter adapter, DesktopModelManager desktopLayer,
            CellGrid grid, InterceptingPaneView paneView, PaneAnimationProvider layer,
            AdvWidgetManager widgetInfoProvider) {
        this.adapter = adapter;
        this.desktopLayer = desktopLayer;
        this.grid = grid;
        this.paneView = paneView;
        this.layer = layer;
        this.widgetInfoProvider = widgetInfoProvider;
        // Registers this controller so intercept sees pane touch events first; release unregisters
        // it.
        this.paneView.setPaneViewMotionEventListener(this);
    }

    /**
     * Advanced widgets report their minimums in cells, so each is multiplied by the cell size to
     * get pixels; for example, minWidth 2 with 80-pixel cells gives 160. Returns null when the
     * view has no AdvWidgetInfo or the manager has no provider info for it. Only resizeMode and
     * the four minimum sizes are set on the new object.
     */
    private AppWidgetProviderInfo getScaledProviderInfo(AdvWidgetRoot widget) {
        AdvWidgetInfo widgetInfo = (AdvWidgetInfo) IconViewFactory.getInfo(widget);
        AppWidgetProviderInfo info = widgetInfo == null ? null :
            widgetInfoProvider.getProviderInfo(widgetInfo);
        AppWidgetProviderInfo newInfo = null;
        if (info != null) {
            newInfo = new AppWidgetProviderInfo();
            newInfo.resizeMode = info.resizeMode;
            newInfo.minWidth = info.minWidth * grid.cellWidth;
            newInfo.minHeight = info.minHeight * grid.cellHeight;
            newInfo.minResizeWidth = info.minResizeWidth * grid.cellWidth;
            newInfo.minResizeHeight = info.minResizeHeight * grid.cellHeight;
        }
        return newInfo;
    }

    /**
     * Hands the drag offset to the frame, then reads the per-edge cell changes from the frame's
     * delta rect and applies them to a copy of the target rect.
     */
    private void resizeFrameBy(int deltaX, int deltaY) {
        resizeFrame.applyResize(deltaX, deltaY);
        View targetView = resizeFrame.getTargetView();
        int minWidth = resizeFrame.getMinResizeWidth();
        int minHeight = resizeFrame.getMinResizeHeight();
        DesktopRect rect = resizeFrame.getTargetRect();
        DesktopRect tempRect = new DesktopRect();
        Rect border = resizeFrame.getDeltaRect();
        // Move one edge at a time and keep the move only if the rect is still valid
        tempRect.copyFrom(rect);
        // Growing from the left keeps the right edge fixed. For example, border.left 1 turns
        // column 3, span 2 into column 2, span 3. Each edge is undone alone if the result is
        // invalid, so one blocked edge does not cancel moves of the others.
        if (border.left != 0) {
            tempRect.column -= border.left;
            tempRect.columnSpan += border.left;
            if (!isValidRect(targetView, minWidth, minHeight, tempRect)) {
                tempRect.column += border.left;
                tempRect.columnSpan -= border.left;
            }
        }
        // The right and bottom edges only change the span, because the origin stays put.
        if (border.right != 0) {
            tempRect.columnSpan += border.right;
            if (!isValidRect(targetView, minWidth, minHeight, tempRect)) {
                tempRect.columnSpan -= border.right;
            }
        }
        if (border.top != 0) {
            tempRect.row -= border.top;
            tempRect.rowSpan += border.top;
            if (!isValidRect(targetView, minWidth, minHeight, tempRect)) {
                tempRect.row += border.top;
                tempRect.rowSpan -= border.top;
            }
        }
        if (border.bottom != 0) {
            tempRect.rowSpan += border.bottom;
            if (!isValidRect(targetView, minWidth, minHeight, tempRect)) {
                tempRect.rowSpan -= border.bottom;
            }
        }
        // The target rect is written, and layout requested, only when some edge actually moved,
        // which avoids a layout pass on every move event.
        if (!tempRect.equals(rect)) {
            rect.copyFrom(tempRect);
            targetView.requestLayout();
        }
    }

    /**
     * Checks three things in order, each only if the previous passed: the rect lies inside the
     * grid with positive spans, it overlaps no other item on the same pane, and its pixel size
     * meets the minimums.
     */
    private boolean isValidRect(View targetView, int minWidth, int minHeight, DesktopRect rect) {
        boolean valid = true;
        // Largest origin that still fits the span; with 4 columns and span 2, column may be 0 to
        // 2.
        int maxColumn = grid.gridSize.columns - rect.columnSpan;
        int maxRow = grid.gridSize.rows - rect.rowSpan;

        // is the rect inside the grid bounds
        if ((rect.columnSpan <= 0 || rect.rowSpan <= 0) || rect.column < 0 || rect.column > maxColumn
                || rect.row < 0 || rect.row > maxRow) {
            valid = false;
        }

        // does the rect intersect with the rect of items already on the desktop
        if (valid) {
            Info targetInfo = IconViewFactory.getInfo(targetView);
            DesktopItem targetItem = targetInfo != null ? desktopLayer.findItem(targetInfo) : null;
            // If the target view has no model item, every rect is rejected, so no edge can move.
            if (targetItem == null) {
                valid = false;
            } else {
                // The target itself, the pending item (the resize frame while resizing) and the
                // hint are skipped, so they never block the resize.
                DesktopItem pendingItem = desktopLayer.getPending();
                DesktopItem hint = desktopLayer.getHint();
                for (int i = 0; i < desktopLayer.getItemCount(); i++) {
                    DesktopItem item = desktopLayer.getItem(i);
                    DesktopRect itemRect =  item.getRect();
                    if (itemRect.pane == rect.pane && item != targetItem && item != pendingItem
                            && item != hint && itemRect.intersects(rect)) {
                        valid = false;
                        break;
                    }
                }
            }
        }

        // is the rect at least minWidth and minHeight
        if (valid) {
            // Converts cells to pixels through the grid so the minimums from the provider info,
            // which are in pixels, can be compared.
            grid.toPixelRect(rect, bounds);
            if (bounds.width() < minWidth || bounds.height() < minHeight) {
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Starts the resize controller for a view.
     * @param view The view.
     */
    public void startResize(View view) {
        AppWidgetProviderInfo info = null;
        Rect padding = null;
        // Platform widgets use their own provider info plus the platform's default padding.
        // Advanced widgets get scaled info and no padding.
        if (view instanceof HomeAppWidgetHostView) {
            HomeAppWidgetHostView widget = (HomeAppWidgetHostView) view;
            info = widget.getAppWidgetInfo();
            padding = AppWidgetHostView.getDefaultPaddingForWidget(
                    view.getContext(), info.provider, null);
        } else if (view instanceof AdvWidgetRoot) {
            info = getScaledProviderInfo((AdvWidgetRoot) view);
        }
        // HomeScreenSettings may adjust the resize mode. Views of any other type, or without
        // provider info, resolve to RESIZE_NONE and nothing happens.
        int resizeMode = info != null ? HomeScreenSettings.adjustWidgetProviderInfo(info).resizeMode :
            AppWidgetProviderInfo.RESIZE_NONE;
        if (resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
            DesktopRect rect = null;
            Info viewInfo = IconViewFactory.getInfo(view);
            if (viewInfo != null) {
                DesktopItem item = desktopLayer.findItem(viewInfo);
                if (item != null) {
                    rect = item.getRect();
                }
            }
            // Only views with an item in the model get a frame, because the frame is given that
            // item's rect.
            if (rect != null) {
                int minWidth = info.minWidth;
                int minHeight = info.minHeight;
                // On an axis the mode allows, a positive minimum resize size replaces the minimum
                // size when it is smaller. For example, minWidth 250 and minResizeWidth 110 with
                // horizontal resizing gives 110.
                if ((resizeMode & AppWidgetProviderInfo.RESIZE_HORIZONTAL) != 0
                        && info.minResizeWidth > 0 && info.minResizeWidth < minWidth) {
                    minWidth = info.minResizeWidth;
                }
                if ((resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) != 0
                        && info.minResizeHeight > 0 && info.minResizeHeight < minHeight) {
                    minHeight = info.minResizeHeight;
                }
                // The padding is added so the minimum covers both the widget content and the host
                // view's insets.
                if (padding != null) {
                    minWidth += padding.left + padding.right;
                    minHeight += padding.top + padding.bottom;
                }
                resizeFrame = new DesktopResizeFrameView(paneView.getContext(), paneView,
                        grid.cellWidth, grid.cellHeight, view, rect, resizeMode,
                        minWidth, minHeight, padding);
                resizeFrame.setLayoutParams(new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                // Clears any earlier pending item so the frame becomes the only one. addPending
                // places it on the current pane and returns the order that keys its cached
                // animation.
                desktopLayer.clearPending();
                ResizeFrameInfo resizeInfo = new ResizeFrameInfo(resizeFrame);
                int order = desktopLayer.addPending(resizeInfo, paneView.getCurrentIndex());
                FadeScaleEffect animEffect = FadeScaleEffect.obtain();
                // A 300 ms accelerating fade of alpha from 0 to 255 at a constant scale of 1.
                animEffect.configure(300,
                        new AccelerateInterpolator(1.5f), 0, 255, 1.0f, 1.0f);
                layer.cacheAnimation(animEffect, order);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns whether the controller is active.
     * @return True if the controller is active or false if not.
     */
    public boolean isActive() {
        return resizeFrame != null;
    }

    @Override
    public boolean intercept(MotionEvent ev) {
        // Consumes only events that start or continue an edge drag. Touches off the edges, and
        // every event when no frame is shown, are left to the pane.
        boolean eventDone = false;
        if (resizeFrame != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boolean hit = false;
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    // check is down event on resize frame
                    Rect frameBound = new Rect();
                    // The hit rect is in the parent's coordinates, so the point is shifted by the
                    // frame's left and top before edge testing.
                    resizeFrame.getHitRect(frameBound);
                    if (frameBound.contains(x, y)) {
                        int frameX = x - resizeFrame.getLeft();
                        int frameY = y - resizeFrame.getTop();
                        if (resizeFrame.hitTestEdges(frameX, frameY)) {
                            downX = x;
                            downY = y;
                            hit = true;
                        }
                    }
                    if (hit) {
                        dragging = true;
                        // Snapshot of the rect before the drag, for ResizeEndTask to detect a
                        // change.
                        itemRect.copyFrom(resizeFrame.getTargetRect());
                        eventDone = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The final offset is applied before dragging is cleared. The frame is
                    // captured in a local because dismissFrame or release may null resizeFrame
                    // before the posted task runs.
                    if (dragging) {
                        x = (int) ev.getX();
                        y = (int) ev.getY();
                        final DesktopResizeFrameView frameView = resizeFrame;
                        resizeFrameBy(x - downX, y - downY);
                        dragging = false;
                        adapter.notifyDataSetChanged();
                        // Finish the resize after the current event has been handled
                        handler.post(new ResizeEndTask(this, frameView));
                        eventDone = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        x = (int) ev.getX();
                        y = (int) ev.getY();
                        // Each move re-applies the full offset from the touch-down and refreshes
                        // the adapter so the frame and widget follow the finger.
                        resizeFrameBy(x - downX, y - downY);
                        adapter.notifyDataSetChanged();
                        eventDone = true;
                    }
                    break;
                default:
                    break;
            }
        }
        return eventDone;
    }

    /**
      * Called to destroy the DesktopResizeController and break any references.
      */
    public void release() {
        // Removing callbacks also drops any queued ResizeEndTask, so a resize finished just before
        // release is not saved.
        desktopLayer.clearPending();
        resizeFrame = null;
        dragging = false;
        handler.removeCallbacksAndMessages(null);
        paneView.setPaneViewMotionEventListener(null);
    }

    /**
     * Returns whether the view can be resized.
     * @param view The view.
     * @return True if the view can be resized or false if not.
     */
    public boolean canResize(View view) {
        // Unlike startResize, this also returns true for RESIZE_NONE when the setting to resize
        // all widgets is on. It also does not check that the view has a model item.
        boolean resizable = false;
        AppWidgetProviderInfo info = null;
        if (view instanceof HomeAppWidgetHostView) {
            HomeAppWidgetHostView widget = (HomeAppWidgetHostView) view;
            info = widget.getAppWidgetInfo();
        } else if (view instanceof AdvWidgetRoot) {
            info = getScaledProviderInfo((AdvWidgetRoot) view);
        }
        if (info != null) {
            resizable = (info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE)
                    || HomeScreenSettings.isResizeAllWidgets();
        }
        return resizable;
    }

    /**
     * Dismisses the resize frame if it is not being dragged.
     */
    public void dismissFrame() {
        // Ignored during a drag so the frame is not removed mid-gesture. The layer is told to skip
        // its next animation before the adapter refresh removes the frame.
        if (resizeFrame != null && !dragging) {
            resizeFrame = null;
            desktopLayer.clearPending();
            layer.skipNextAnimation();
            adapter.notifyDataSetChanged();
        }
    }

}
