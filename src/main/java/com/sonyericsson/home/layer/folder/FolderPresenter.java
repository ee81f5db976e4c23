/*
 * Controls an open folder by linking four parts. FolderModel holds the open group and the
 * insertion index, InfoGroupInterface edits the group's items, FolderGrid maps a drag rect to a
 * slot, and FolderPresenterHost is the view. A drag goes like this: startDrag removes the item and
 * records its slot, and onDragMove keeps the insertion index and autoscroll current. Then either
 * drop inserts at that index, or endDrag puts the item back where it came from. open and close
 * switch the open flag, and only an open folder starts a drag.
 */
package com.sonyericsson.home.layer.folder;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.InfoGroupInterface;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.PaneAnimationProvider;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.RectPool;

/**
 * Drives an open folder: reordering by drag, drops from outside, opening and closing. Results are
 * reported to an optional FolderListener.
 */
public final class FolderPresenter {
    /**
     * Set by animateClose and setAnimating and cleared by open; while it is true, animateClose
     * accepts only animated requests.
     */
    boolean animating;
    /**
     * Set in open to the folder's placement; endDrag lays the dragged icon out to it.
     */
    private final Rect bounds = new Rect();
    /**
     * Item lifted by startDrag and its original slot; endDrag reinserts it there unless a drop or
     * clearDragged has cleared it.
     */
    private Info draggedInfo;
    /**
     * The slot startDrag removed draggedInfo from; endDrag resets it to 0.
     */
    private int dragPosition;
    /**
     * Height of the band at the top and at the bottom of the viewport where onDragMove starts
     * scrolling; it is 0 until setEdgeSize is called.
     */
    private int edgeSize;
    private final FolderGrid grid;
    private final FolderPresenterHost folderView;
    private final InfoGroupInterface groups;
    private FolderListener listener;
    private final FolderModel model;
    private final PaneAnimationProvider layer;
    /**
     * Set by open and cleared only by close. startDrag, updateGroup and invalidateIfOpen act only
     * while it is set.
     */
    private boolean open;

    public FolderPresenter(FolderPresenterHost folderView, FolderModel model, FolderGrid grid,
                             InfoGroupInterface groups, PaneAnimationProvider layer) {
        this.folderView = folderView;
        this.model = model;
        this.grid = grid;
        this.groups = groups;
        this.layer = layer;
    }

    /**
     * Ends the drag display and reports onClosed. It leaves the open flag, draggedInfo and the
     * group unchanged.
     */
    public final void clear() {
        this.model.resetIndex();
        this.folderView.setDragging(false);
        this.folderView.setScrollDirection(0);
        this.folderView.invalidate();
        if (this.listener != null) {
            this.listener.onClosed();
        }
    }

    public final void setEdgeSize(int size) {
        this.edgeSize = size;
    }

    /**
     * Finishes a drag whether or not a drop happened. The listener always gets onGroupChanged,
     * even when nothing was put back.
     */
    public final void endDrag(View iconView, OverlayEffect overlayEffect) {
        // Put a dragged item back at the position it was taken from
        if (this.draggedInfo != null) {
            // Using dragPosition restores the group's order from before the drag.
            this.groups.addInfo(this.model.getGroup(), this.dragPosition, this.draggedInfo);
        }
        this.model.resetIndex();
        this.draggedInfo = null;
        this.dragPosition = 0;
        this.folderView.invalidate();
        if (this.listener != null) {
            this.listener.onGroupChanged(this.model.getGroup());
        }
        // bounds is where open placed the folder, so the icon snaps back to that rect.
        iconView.layout(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        // A null overlayEffect is allowed; the two reset commands are then skipped.
        if (overlayEffect != null) {
            overlayEffect.onCommand("reset_closest_vertex", 0, 0, null);
            overlayEffect.onCommand("set_alpha", 0, 0, null);
        }
    }

    /**
     * Inserts at the model's insertion index, which onDragMove keeps current, and then clears the
     * drag state. dropListener is always called, so it must not be null.
     */
    public final void drop(Info info, OverlayEffect overlayEffect, DropListener dropListener) {
        boolean validDrop;
        // A drag started inside the folder keeps its own item; otherwise the transferred info is
        // used.
        if (this.draggedInfo == null) {
            this.draggedInfo = info;
        }
        // Only activities and shortcuts may go into a folder; anything else is refused and
        // reported as 0.
        if ((this.draggedInfo instanceof ActivityInfo) || (this.draggedInfo instanceof ShortcutInfo)) {
            validDrop = true;
        } else {
            validDrop = false;
        }
        if (validDrop) {
            // Read before resetIndex below, which would discard it.
            int index = this.model.getIndex();
            if (overlayEffect != null) {
                // Borrowed from RectPool and given back as soon as the offset is computed.
                Rect tempRect = RectPool.obtain();
                this.folderView.getDragBounds(tempRect);
                // Moves the overlay into content coordinates, counting the scroll; e.g. left 40,
                // top 100, scroll 30 gives move(-40, -70).
                overlayEffect.move(-tempRect.left, -tempRect.top + this.folderView.getScrollY(), SystemClock.uptimeMillis());
                RectPool.recycle(tempRect);
                // Gets the same index that addInfo uses below.
                this.layer.cacheAnimation(overlayEffect, index);
            }
            this.groups.addInfo(this.model.getGroup(), index, this.draggedInfo);
        }
        // Reset happens on both valid and refused drops, so a later endDrag does not reinsert the
        // item.
        this.draggedInfo = null;
        this.model.resetIndex();
        this.folderView.invalidate();
        this.folderView.setDragging(false);
        this.folderView.setScrollDirection(0);
        // The listener gets 1 when the item was inserted and 0 when it was refused.
        dropListener.onDrop(validDrop ? 1 : 0);
    }

    /**
     * Only origin's top-left corner is used; the folder's size comes from the view.
     */
    public final void open(InfoGroup group, Rect origin, boolean animate) {
        // A second open only logs; the state is still replaced with the new group.
        if (this.open) {
            ErrorLog.logError("FolderController", "openFolder() invoked while folder was already open");
        }
        this.open = true;
        this.animating = false;
        this.model.setGroup(group);
        this.folderView.setGroup(group);
        this.folderView.setTitle(group.getName());
        int width = this.folderView.getWidth();
        int height = this.folderView.getHeight();
        // getBounds fills bounds, and the shifted rect below then overwrites it; width and height
        // were already read.
        this.folderView.getBounds(this.bounds);
        // Keeps the view size and shifts it by origin's offset; e.g. origin.left 120, bounds.left
        // 20, width 300 gives left 100, right 400.
        int dx = origin.left - this.bounds.left;
        int dy = origin.top - this.bounds.top;
        this.bounds.set(dx, dy, dx + width, dy + height);
        // Clears any drag display left over, but draggedInfo is not reset here.
        this.folderView.setDragging(false);
        // The count comes from groups, so it matches the group's content at this moment.
        this.folderView.animateOpen(this.bounds, this.groups.getInfoCount(group), animate);
        this.folderView.requestFocus();
    }

    /**
     * Replaces any earlier listener; null turns off every listener call, since each call checks
     * for it first.
     */
    public final void setListener(FolderListener listener) {
        this.listener = listener;
    }

    /**
     * Only starts the view's close animation. onClosed comes from clear, and calling close again
     * while closed does nothing.
     */
    public final void close(boolean withAnimation) {
        if (this.open) {
            this.open = false;
            this.folderView.animateClose(withAnimation);
        }
    }

    /**
     * Offsets the caller's rect in place by the scroll. Always returns true.
     */
    public final boolean onDragMove(Rect dragBounds, int y) {
        boolean z = true;
        // Changes the rect from view to content coordinates before the grid lookup; e.g. top 200
        // with scroll 150 becomes 350.
        dragBounds.offset(0, this.folderView.getScrollY());
        // Capped at the item count, so a position past the last item appends; e.g. 5 items and
        // grid index 9 give 5.
        int index = Math.min(this.groups.getInfoCount(this.model.getGroup()), this.grid.getIndexAt(dragBounds));
        // The view is redrawn only when updateIndex returns true.
        if (this.model.updateIndex(index)) {
            this.folderView.invalidate();
        }
        // Near an edge the view starts scrolling in that direction
        if (y < this.edgeSize) {
            // With edgeSize 40 and viewport height 800, y 30 gives 1, y 780 gives 2 and y 400
            // gives 0; y 40 and y 760 also give 0, because both tests are strict.
            this.folderView.setScrollDirection(1);
        } else if (y > this.folderView.getViewportHeight() - this.edgeSize) {
            this.folderView.setScrollDirection(2);
        } else {
            this.folderView.setScrollDirection(0);
        }
        return z;
    }

    /**
     * Only an open folder starts a drag. The item and its slot are recorded so endDrag can put it
     * back.
     */
    public final boolean startDrag(View iconView, int index) {
        boolean started = true;
        if (this.open) {
            this.layer.skipNextAnimation();
            // The removed item is kept for drop or endDrag, and the group is one item shorter
            // until then.
            this.draggedInfo = this.groups.removeInfo(this.model.getGroup(), index);
            this.dragPosition = index;
            this.folderView.setDragging(true);
            this.folderView.invalidate();
            this.folderView.setDragView(iconView);
            if (this.listener != null) {
                FolderListener listener = this.listener;
            }
        } else {
            started = false;
        }
        return started;
    }

    public final boolean containsInfo(Info info) {
        InfoGroup group = this.model.getGroup();
        // With no group set, for instance after dismiss, nothing counts as contained.
        return group != null && this.groups.containsInfo(group, info);
    }

    public final InfoGroup getGroup() {
        return this.model.getGroup();
    }

    /**
     * The index is resolved by the view, not the model; nothing happens without a listener.
     */
    public final void dropAt(Rect viewRect, int index) {
        if (this.listener != null) {
            this.listener.onDrop(this.folderView.getInfo(index), viewRect);
        }
    }

    /**
     * For example, when animating is already true, animateClose(false) returns without a call,
     * while animateClose(true) calls the listener again with a new AnimationEndHandler. With no
     * listener, nothing happens and animating stays as it was.
     */
    public final void animateClose(boolean withAnimation) {
        // While an animation runs only animated requests pass; AnimationEndHandler clears the flag
        // when it ends.
        if (this.listener != null && (!this.animating || withAnimation)) {
            // Set before the listener call, so a non-animated request made from inside
            // onAnimateClose is ignored.
            this.animating = true;
            this.listener.onAnimateClose(this.model.getGroup(), new AnimationEndHandler(this), withAnimation);
        }
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public final boolean isOpen() {
        return this.open;
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    /**
     * Applies the model's group to the view again, which picks up a changed name or changed
     * content; does nothing while closed.
     */
    public final void updateGroup() {
        if (this.open) {
            InfoGroup infoGroup = this.model.getGroup();
            this.folderView.setTitle(infoGroup.getName());
            this.folderView.setGroup(infoGroup);
        }
    }

    public final void invalidateIfOpen() {
        if (this.open) {
            this.folderView.invalidate();
        }
    }

    /**
     * Clears only the model group; the open flag is left as it is.
     */
    public final void dismiss() {
        this.model.setGroup(null);
        this.folderView.invalidate();
    }

    /**
     * Unlike invalidateIfOpen, redraws whether or not the folder is open.
     */
    public final void invalidate() {
        this.folderView.invalidate();
    }

    /**
     * Once forgotten, the item is not put back by a later endDrag.
     */
    public final void clearDragged() {
        this.draggedInfo = null;
    }
}
