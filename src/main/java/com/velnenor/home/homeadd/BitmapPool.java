/*
 * Keeps loaded items within a 12 MiB budget, counted by item weights. freeList holds items this
 * pool loaded, counted in usedBytes, and either end can be dropped. inUseList holds items moved
 * there by recycleAll, counted in pendingBytes. Those items are unloaded oldest first when room is
 * needed, or moved back without reloading when released again. release loads an item only if it
 * fits, and acquire unloads and removes one from either end of freeList.
 */
package com.velnenor.home.homeadd;

import android.content.Context;

import java.util.ArrayDeque;

public final class BitmapPool {
    protected final Context context;
    protected final ArrayDeque freeList;
    protected final ArrayDeque inUseList;
    protected final int maxBytes;
    protected int pendingBytes;
    protected int usedBytes;

    public BitmapPool(Context context) {
        this.context = context;
        this.freeList = new ArrayDeque();
        this.inUseList = new ArrayDeque();
        // 12 MiB budget for loaded item bitmaps
        this.maxBytes = 12582912;
    }

    /**
     * Counts only usedBytes, not pendingBytes. For example, 12,000,000 used plus 600,000 exceeds
     * 12,582,912 and returns false.
     */
    private boolean hasRoom(int requiredBytes) {
        if (this.usedBytes + requiredBytes > this.maxBytes || this.usedBytes + requiredBytes > this.maxBytes) {
            return false;
        }
        return true;
    }

    /**
     * pos 0 takes from the front and any other value from the back. The item is unloaded and its
     * weight subtracted. Returns null when freeList is empty.
     */
    public final LoadableItem acquire(int pos) {
        if (!this.freeList.isEmpty()) {
            LoadableItem item = null;
            if (pos == 0) {
                item = (LoadableItem) this.freeList.removeFirst();
            } else {
                item = (LoadableItem) this.freeList.removeLast();
            }
            if (item != null) {
                item.unload();
                int itemSize = item.getWeight();
                this.usedBytes -= itemSize;
                return item;
            }
        }
        return null;
    }

    public final boolean isEmpty() {
        return this.freeList.isEmpty();
    }

    public final boolean canFit(LoadableItem item) {
        int itemSize = item.getWeight();
        return hasRoom(itemSize);
    }

    /**
     * An item found in inUseList just goes back to freeList, its weight moving from pending to
     * used, with no reload and no budget check. Any other item first frees space and is loaded
     * only if it then fits; otherwise it returns false and the item is not stored.
     */
    public final boolean release(LoadableItem item, int pos) {
        boolean ok = true;
        if (!this.inUseList.remove(item)) {
            int itemSize = item.getWeight();
            // Recycled items are evicted first, because they are not on screen in freeList.
            while (this.usedBytes + this.pendingBytes + itemSize > this.maxBytes && !this.inUseList.isEmpty()) {
                evictOldest();
            }
            // Drop items from the opposite end of where the new one goes
            while (this.usedBytes + this.pendingBytes + itemSize > this.maxBytes && !this.freeList.isEmpty()) {
                if (pos == 0) {
                    acquire(1);
                } else {
                    acquire(0);
                }
            }
            if (hasRoom(itemSize)) {
                this.usedBytes += itemSize;
            } else {
                ok = false;
            }
            if (ok) {
                if (pos == 0) {
                    this.freeList.addFirst(item);
                } else {
                    this.freeList.addLast(item);
                }
                item.load(this.context);
            }
        } else {
            int itemSize2 = item.getWeight();
            this.pendingBytes -= itemSize2;
            this.usedBytes += itemSize2;
            if (pos == 0) {
                this.freeList.addFirst(item);
            } else {
                this.freeList.addLast(item);
            }
        }
        return ok;
    }

    /**
     * Items keep their bitmaps; only their bytes move from used to pending. They are appended
     * after older recycled items, so evictOldest removes those older ones first.
     */
    public final void recycleAll() {
        if (!this.freeList.isEmpty()) {
            this.inUseList.addAll(this.freeList);
            this.freeList.clear();
            this.pendingBytes += this.usedBytes;
            this.usedBytes = 0;
        }
    }

    /**
     * Unloads and removes the front of inUseList and subtracts its weight from pendingBytes.
     * Returns null when the list is empty.
     */
    protected final LoadableItem evictOldest() {
        LoadableItem ret = null;
        if (!this.inUseList.isEmpty()) {
            ret = (LoadableItem) this.inUseList.removeFirst();
            ret.unload();
            this.pendingBytes -= ret.getWeight();
        }
        return ret;
    }
}
