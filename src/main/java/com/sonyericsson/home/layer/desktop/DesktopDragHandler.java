/*
 * Receives drags over the desktop. acceptTransfer runs for each drag position: it turns the
 * dragged view's hit rectangle into a cell rectangle in the controller's lastRect, moves the
 * model's hint there and drives edge auto-scroll. onTransferOver finishes the drag by adding the
 * saved item at the hint, merging it into a group, or waiting on the listener to make a new
 * folder. onItemDropped and onDropCancelled then reset the drag state shared on the controller
 * (lastRect, savedItem, contentView, layoutEnabled), and onTransferMove clears the hint and the
 * same state except savedItem. layoutEnabled true marks the first acceptTransfer call of a drag.
 */
package com.sonyericsson.home.layer.desktop;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.effects.ScaleBounceEffect;
import com.sonyericsson.grid.GridSize;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.util.RectPool;
import com.sonyericsson.xhome.R;

/**
 * Drag handler for the Desktop view.
 */
final class DesktopDragHandler implements TransferTarget {

    final DesktopController desktop;

    /**
     * Direction for AutoScrollRunnable: true moves to the next pane, false to the previous one,
     * set by acceptTransfer from which nudge margin the drag is in.
     */
    boolean scrollRight;

    /**
     * Uptime in milliseconds of the last pane switch or of the drag start; a new switch is allowed
     * only once minPaneSwitchDuration has passed since it.
     */
    long lastScrollTime;

    /**
     * Uptime when the drag entered an edge margin, or -1 when it is outside both margins; the
     * first switch waits firstPaneSwitchWait from this time.
     */
    private long edgeEnterTime;

    /**
     * Reused on every acceptTransfer call so no rectangle is allocated per drag move.
     */
    private final Rect hitRect;

    /**
     * A single auto-scroll instance, so removeCallbacks can cancel any queued copy of it.
     */
    private Runnable autoScroll;

    DesktopDragHandler(DesktopController desktop) {
        this.desktop = desktop;
        hitRect = RectPool.obtain();
        autoScroll = new AutoScrollRunnable(this);
    }

    /**
     * Completes a drop that was placed in the model: it clears the hint, writes the desktop,
     * refreshes the adapter, sends the wallpaper a drop command at the view's centre and reports
     * result 1 to the drag source. For example, a view spanning left 100 to right 300 sends x 200.
     */
    final void onItemDropped(View view, DropListener dragEvent) {
        desktop.desktopModel.clearHint();
        desktop.paneView.setSrcBlit(true);
        DesktopController.writeDesktop(desktop);
        desktop.paneAdapter.notifyDataSetChanged();
        DesktopController.sendWallpaperCommand(desktop, "android.home.drop",
                (view.getLeft() + view.getRight()) / 2,
                (view.getTop() + view.getBottom()) / 2);
        dragEvent.onDrop(1);
        DesktopController.hideNudgeHints(desktop);
        // Stops any queued auto-scroll so the panes do not keep switching after the drop.
        desktop.paneView.removeCallbacks(autoScroll);
        // Resetting layoutEnabled to true makes the next acceptTransfer start a fresh drag.
        desktop.lastRect = null;
        desktop.savedItem = null;
        desktop.contentView = null;
        desktop.layoutEnabled = true;
        if (desktop.resizeController.canResize(view)) {
            // Resize is posted 30 ms later on the UI handler instead of being started inside this
            // drop.
            desktop.uiHandler.postDelayed(new DelayedViewRunnable(this, view), 30L);
        }
    }

    /**
     * Ends a drag without placing the item. It does the same reset as onItemDropped but does not
     * write the desktop or notify the wallpaper, skips the next renderer animation and reports
     * result 0 to the drag source.
     */
    void onDropCancelled(DropListener dragEvent) {
        desktop.desktopModel.clearHint();
        desktop.paneView.setSrcBlit(true);
        desktop.rendererFactory.skipNextAnimation();
        desktop.paneAdapter.notifyDataSetChanged();
        dragEvent.onDrop(0);
        DesktopController.hideNudgeHints(desktop);
        desktop.paneView.removeCallbacks(autoScroll);
        desktop.lastRect = null;
        desktop.savedItem = null;
        desktop.contentView = null;
        desktop.layoutEnabled = true;
    }

    /**
     * Handles the drop. It returns early only in the new-folder case, where NewFolderCallback
     * finishes the drop later. Every other path ends in exactly one of onItemDropped or
     * onDropCancelled.
     */
    @Override
    public final void onTransferOver(View view, OverlayEffect effect, DropListener dragEvent) {
        // True when savedItem already existed before the drop; the announcement at the end is sent
        // only when it was null here.
        boolean draggedIn = desktop.savedItem != null;
        desktop.paneView.removeCallbacks(autoScroll);
        boolean dropped = true;
        // Hint mode 1 cancels the drop and discards the target rectangle.
        if (desktop.desktopModel.getHintMode() == 1) {
            desktop.lastRect = null;
            dropped = false;
        }

        // With no saved item yet, one is built from the dragged view's info at lastRect; a view
        // without info cancels the drop.
        if (dropped && desktop.savedItem == null) {
            Info info = IconViewFactory.getInfo(view);
            if (info != null) {
                if (info instanceof ActivityInfo) {
                    // A new ActivityInfo is built from the dragged one, so the desktop item does
                    // not hold the view's instance.
                    info = new ActivityInfo((ActivityInfo) info);
                }
                desktop.savedItem = new DesktopItem(info, desktop.lastRect);
            } else {
                dropped = false;
            }
        }

        if (dropped) {
            // Hint mode 2 targets an existing item, taken from the model's swap target and kept in
            // pendingItem.
            if (desktop.desktopModel.getHintMode() == 2) {
                desktop.pendingItem = desktop.desktopModel.getSwapTarget();
                Info info = desktop.pendingItem.getInfo();
                // Dropping onto a group adds the item to that group, refreshes it and queues a
                // bounce effect on the group's index instead of placing a new desktop item.
                if (info instanceof InfoGroup) {
                    InfoGroup mergeGroup = (InfoGroup) info;
                    desktop.layerManager.addInfoLast(mergeGroup, desktop.savedItem.getInfo());
                    mergeGroup.refresh();
                    desktop.rendererFactory.skipNextAnimation();
                    desktop.rendererFactory.cacheAnimation(new ScaleBounceEffect(),
                            desktop.desktopModel.indexOf(desktop.pendingItem));
                    desktop.paneAdapter.notifyDataSetChanged();
                } else if (desktop.desktopListener != null) {
                    // Dropping onto a non-group item waits on the listener; initialized stays true
                    // until NewFolderCallback either builds a folder or cancels.
                    desktop.initialized = true;
                    desktop.desktopListener.waitForStatus(
                            new NewFolderCallback(this, view, dragEvent));
                    return;
                } else {
                    // Without a listener no folder can be made, so the drop is cancelled.
                    dropped = false;
                }
            } else {
                // Otherwise the saved item is placed at the hint, and its model index is kept for
                // the animation.
                int targetIndex = desktop.desktopModel.addAtHint(desktop.savedItem);
                if (effect != null) {
                    Rect paneRect = RectPool.obtain();
                    desktop.paneView.getGlobalVisibleRect(paneRect);
                    // Moves the overlay effect horizontally by the target pane's absolute offset
                    // minus the pane view's on-screen left, and up by its on-screen top. For
                    // example, offset 960, left 0 and top 50 move it by (960, -50).
                    effect.move(
                            (desktop.paneView.getAbsoluteOffset(desktop.lastRect.pane) - paneRect.left),
                            -paneRect.top,
                            SystemClock.uptimeMillis());
                    RectPool.recycle(paneRect);
                    // The effect is cached on the new item's index so the renderer plays it for
                    // that item.
                    desktop.rendererFactory.cacheAnimation(effect, targetIndex);
                    desktop.paneAdapter.setSelectedIndex(targetIndex);
                    desktop.paneAdapter.notifyDataSetChanged();
                }
            }
        }
        if (dropped) {
            onItemDropped(view, dragEvent);
        } else {
            onDropCancelled(dragEvent);
        }
        // Announces the addition for accessibility only when the drop succeeded and savedItem was
        // null at the start.
        if (desktop.accessibilityManager != null && desktop.accessibilityManager.isEnabled()
                && !draggedIn) {
            if (dropped) {
                String text = desktop.context.getString(
                        R.string.home_accessibility_added_to_home_screen);
                desktop.accessibilityManager.sendEvent(
                        AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, text);
            }
        }
    }

    /**
     * Clears the hint and the drag state, skips the next renderer animation and stops auto-scroll.
     * Unlike onDropCancelled it keeps savedItem and reports nothing to a drop listener.
     */
    @Override
    public final void onTransferMove(OverlayEffect effect) {
        desktop.desktopModel.clearHint();
        desktop.paneView.setSrcBlit(true);
        desktop.rendererFactory.skipNextAnimation();
        desktop.paneAdapter.notifyDataSetChanged();
        desktop.lastRect = null;
        desktop.contentView = null;
        desktop.layoutEnabled = true;
        DesktopController.hideNudgeHints(desktop);
        desktop.paneView.removeCallbacks(autoScroll);
    }

    /**
     * Called for each drag position and always returns true. It first handles edge auto-scroll
     * from x, then maps the view's hit rectangle to cells on the current pane, moves the model's
     * hint there and refreshes the adapter when the hint moved.
     */
    @Override
    public final boolean acceptTransfer(View view, int x, int y, OverlayEffect effect) {
        boolean scroll = false;
        // On the first call of a drag it starts a new target rectangle, resets the scroll clock
        // and clears the edge timer; layoutEnabled is set false at the end.
        if (desktop.layoutEnabled) {
            desktop.lastRect = new DesktopRect();
            lastScrollTime = SystemClock.uptimeMillis();
            edgeEnterTime = -1;
        }
        // Cancels any queued auto-scroll; it is posted again below only while the drag stays in an
        // edge margin.
        desktop.paneView.removeCallbacks(this.autoScroll);
        desktop.contentView = view;
        if (DesktopController.showPaneSwitchNudge(desktop, x)) {
            // The left margin scrolls back and the right margin scrolls forward; anywhere else
            // resets the edge timer.
            if (x < desktop.leftNudgeMargin) {
                scrollRight = false;
                scroll = true;
            } else if (x > desktop.paneView.getRight() - desktop.rightNudgeMargin) {
                scrollRight = true;
                scroll = true;
            } else {
                edgeEnterTime = -1;
            }
            if (scroll) {
                if (edgeEnterTime == -1) {
                    edgeEnterTime = SystemClock.uptimeMillis();
                }
                // A switch needs the drag to stay at the edge longer than firstPaneSwitchWait and
                // the last switch to be older than minPaneSwitchDuration. For example, with a wait
                // of 500 and a duration of 300, entering at 1000 allows a switch after 1500, and
                // the next one 300 after that switch.
                scroll = edgeEnterTime + desktop.firstPaneSwitchWait
                        < SystemClock.uptimeMillis();
                scroll = lastScrollTime + desktop.minPaneSwitchDuration
                        < SystemClock.uptimeMillis()
                        && scroll;
                // When allowed it switches now; otherwise it posts a retry after
                // minPaneSwitchDuration, so holding still at the edge still scrolls.
                if (scroll) {
                    this.autoScroll.run();
                } else {
                    desktop.paneView.removeCallbacks(this.autoScroll);
                    desktop.paneView.postDelayed(this.autoScroll, desktop.minPaneSwitchDuration);
                }
            }
            if (scroll) {
                DesktopController.hideNudgeHints(desktop);
            }
        } else {
            DesktopController.hideNudgeHints(desktop);
        }
        Info info = IconViewFactory.getInfo(view);

        view.getHitRect(hitRect);
        // Shifts the hit rectangle right by the current pane's offset less the left padding, and
        // up by the top padding, before the cell grid converts it.
        hitRect.offset(desktop.paneView.getOffsetToIndex(desktop.paneView.getCurrentIndex())
                - desktop.paneView.getPaddingLeft(), -desktop.paneView.getPaddingTop());
        desktop.cellGrid.toCellRect(hitRect, desktop.lastRect);
        desktop.lastRect.pane = desktop.paneView.getCurrentIndex();
        if (desktop.desktopListener != null) {
            DesktopItemListener listener = desktop.desktopListener;
            DesktopRect rect = desktop.lastRect;
            GridSize gridSize = desktop.displayConfig;
        } else if (desktop.desktopListener != null) {
            return false;
        }
        // On the first call it turns off source blitting until the drag ends, adds the hint to the
        // model and caches no animation for the hint's index.
        if (desktop.layoutEnabled) {
            desktop.paneView.setSrcBlit(false);
            desktop.rendererFactory.cacheAnimation(null,
                    desktop.desktopModel.addHint(desktop.layerHost));
        }
        // Refreshes only when moveHint reports a change. In hint mode 2 it announces the target
        // group's title, or the create-folder prompt for a non-group target.
        if (desktop.desktopModel.moveHint(info, desktop.lastRect)) {
            if (desktop.accessibilityManager != null && desktop.accessibilityManager.isEnabled()
                    && desktop.desktopModel.getHintMode() == 2) {
                Info infoTmp = desktop.desktopModel.getSwapTarget().getInfo();
                String text;
                if (infoTmp instanceof InfoGroup) {
                    InfoGroup infoGroup = (InfoGroup) infoTmp;
                    text = infoGroup.getTitle();
                } else {
                    text = desktop.context.getString(
                            R.string.home_accessibility_Drop_to_create_folder);
                }
                desktop.accessibilityManager.sendEvent(
                        AccessibilityEvent.TYPE_VIEW_FOCUSED, text);
            }
            desktop.paneAdapter.notifyDataSetChanged();
        }
        // Marks later calls as moves within the same drag.
        desktop.layoutEnabled = false;
        return true;
    }
}
