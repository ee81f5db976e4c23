/*
 * Tracks the index window [currentIndex, targetIndex) of items that LoaderTask loads around a
 * position, and resets that window when the position leaves it. Callers add items through a
 * pending list and move the position with setPosition; both notify queueLock so a waiting
 * LoaderTask wakes. The loader calls dispatchItem and tryLoadNeighbor to widen the window and pass
 * items to the BitmapPool. The pending flags stop those calls from undoing a reset that
 * setPosition made in the meantime.
 */
package com.velnenor.home.homeadd;

import android.content.Context;

import com.sonyericsson.motion.Worker;

import java.util.ArrayList;

public class PagedLoader {
    protected static final String TAG = PagedLoader.class.getSimpleName();
    protected final BitmapPool iconCache;
    protected final LoaderTask loader;
    protected final Object stateLock = new Object();
    protected final Object queueLock = new Object();
    protected final Worker thread = new Worker((byte) 0);
    protected final ArrayList items = new ArrayList();
    protected boolean loadPending;
    protected boolean prefetchPending;
    protected boolean needsRefresh;
    protected int currentIndex;
    protected int targetIndex;
    /**
     * 0 turns off the distance check in setPosition; setDistanceLimit makes it 7.
     */
    protected int maxDistance;
    protected int position;
    protected boolean running;
    final Object pendingLock = new Object();
    final ArrayList pendingItems = new ArrayList();

    /**
     * With both edges at -1, setPosition(0, true) finds 0 outside the window and resets it to
     * current 0, target 1, with needsRefresh set.
     */
    public PagedLoader(Context context) {
        iconCache = new BitmapPool(context);
        loader = new LoaderTask(this);
        currentIndex = -1;
        targetIndex = -1;
        setPosition(0, true);
    }

    /**
     * Unless forced, ignores an unchanged position, a window whose edges are both exhausted, and,
     * when maxDistance is set, a position more than maxDistance from the nearer valid edge. With
     * maxDistance 7, currentIndex 2, targetIndex 12 and pos 5: r is 7 and l is 3, so the back edge
     * is nearer, valid and within 7, and the call goes on.
     */
    public final void setPosition(int pos, boolean forceUpdate) {
        if (!forceUpdate) {
            if (pos == position) {
                return;
            }

            boolean noValidCurrent = currentIndex < 0;
            boolean noValidTarget = targetIndex >= items.size();
            if (noValidCurrent && noValidTarget) {
                return;
            }

            if (maxDistance > 0) {
                int r = targetIndex - pos;
                int l = pos - currentIndex;
                if ((r - l >= 0 && !noValidCurrent && l <= maxDistance)
                    || (r - l <= 0 && !noValidTarget && r <= maxDistance)) {
                } else {
                    return;
                }
            }
        }

        position = pos;
        synchronized (queueLock) {
            // A position outside the loaded window restarts it at [pos, pos + 1) and asks the
            // loader to recycle the cache.
            if (position < currentIndex || position >= targetIndex) {
                needsRefresh = true;
                currentIndex = position;
                targetIndex = position + 1;
                prefetchPending = true;
                loadPending = true;
            }
            queueLock.notifyAll();
        }
    }

    public final void setDistanceLimit() {
        maxDistance = 7;
    }

    public final void addItem(LoadableItem item) {
        synchronized (queueLock) {
            synchronized (pendingLock) {
                pendingItems.add(item);
            }
            queueLock.notifyAll();
        }
    }

    /**
     * Sets running to false and posts the loader task to the worker thread.
     */
    public final void stop() {
        synchronized (stateLock) {
            running = false;
            thread.postInterruptible(loader);
        }
    }

    /**
     * Cancels the loader task on the worker thread and shuts the worker down.
     */
    public final void start() {
        synchronized (stateLock) {
            thread.cancel(loader);
            thread.shutdown();
        }
    }

    protected static void sleepBriefly() throws InterruptedException {
        Thread.sleep(20);
    }

    /**
     * After the item is handed to the cache, direction 0 moves the back edge down by one and
     * direction 1 moves the front edge up by one.
     */
    protected final void dispatchItem(int index, int direction) {
        iconCache.release((LoadableItem)items.get(index), direction);
        if (direction == 0) {
            setCurrentIndex(index - 1);
        } else {
            setTargetIndex(index + 1);
        }
    }

    private void setTargetIndex(int index) {
        synchronized (queueLock) {
            if (!loadPending) {
                targetIndex = index;
            }
        }
    }

    private void setCurrentIndex(int index) {
        synchronized (queueLock) {
            if (!prefetchPending) {
                currentIndex = index;
            }
        }
    }

    /**
     * Returns true for direction 0 or 1 whenever the cache is not empty, even when evictOldest
     * returned an item; only a null eviction leads to acquiring an item and moving an edge to its
     * list index.
     */
    protected final boolean tryLoadNeighbor(int direction) {
        boolean success = false;
        if (!iconCache.isEmpty()) {
            if (direction == 1) {
                if (iconCache.evictOldest() == null) {
                    LoadableItem item = iconCache.acquire(1);
                    setTargetIndex(items.indexOf(item));
                }
                success = true;
            } else if (direction == 0) {
                if (iconCache.evictOldest() == null) {
                    LoadableItem item = iconCache.acquire(0);
                    setCurrentIndex(items.indexOf(item));
                }
                success = true;
            }
        }
        return success;
    }
}
