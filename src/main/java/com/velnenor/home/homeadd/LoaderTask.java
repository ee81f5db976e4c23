/*
 * Worker loop for a PagedLoader that widens a window of loaded items around the current position,
 * by at most one item per pass. Each pass moves newly added items into the main list and snapshots
 * the position and window edges under queueLock. It then dispatches the item at the back edge
 * (currentIndex) or the front edge (targetIndex), first asking the cache to make room through
 * tryLoadNeighbor when the item does not fit. When neither edge can advance, the loop goes idle
 * and waits on queueLock until setPosition or addItem notifies it.
 */
package com.velnenor.home.homeadd;

import com.sonyericsson.motion.Task;

public final class LoaderTask extends Task {
    final PagedLoader owner;

    protected LoaderTask(PagedLoader loader) {
        owner = loader;
    }

    @Override
    public final void run() {
        boolean idle = false;
        boolean noPending = false;
        boolean needRefresh = false;
        // The whole loop holds the owner's monitor and ends only when wait or the sleep throws
        // InterruptedException.
        synchronized (owner) {
            try {
                while (true) {
                    synchronized (owner.queueLock) {
                        synchronized (owner.pendingLock) {
                            noPending = owner.pendingItems.isEmpty();
                        }
                        // Waits only after a pass that found nothing to do and with nothing
                        // pending, so items added meanwhile are picked up without blocking.
                        if (idle && noPending) {
                            owner.queueLock.wait();
                        }
                    }

                    synchronized (owner.pendingLock) {
                        owner.items.addAll(owner.pendingItems);
                        owner.pendingItems.clear();
                    }

                    int pos;
                    int currentIdx;
                    int targetIdx;
                    int cacheFullness;
                    int maxIdx;
                    idle = false;
                    synchronized (owner.queueLock) {
                        maxIdx = owner.items.size() - 1;
                        if (maxIdx == -1) {
                            idle = true;
                            continue;
                        } else {
                            // Clearing both flags lets the edge setters act again; setPosition
                            // sets them when it resets the window, and the setters then refuse
                            // edge moves computed from this older snapshot.
                            owner.prefetchPending = false;
                            owner.loadPending = false;
                            pos = owner.position;
                            currentIdx = owner.currentIndex;
                            targetIdx = owner.targetIndex;
                            needRefresh = owner.needsRefresh;
                            if (needRefresh) {
                                owner.needsRefresh = false;
                            }
                        }
                    }

                    // A window reset made by setPosition recycles the whole cache before loading
                    // restarts.
                    if (needRefresh) {
                        owner.iconCache.recycleAll();
                    }

                    // Balance between the edges: (targetIdx - pos) - (pos - currentIdx). With pos
                    // 5, currentIdx 3 and targetIdx 8 it is 3 - 2 = 1, so the back edge is nearer
                    // and is loaded first; a negative value favours the front edge.
                    cacheFullness = targetIdx - pos - (pos - currentIdx);
                    if (currentIdx < 0 || currentIdx > maxIdx
                        || (cacheFullness < 0 && targetIdx <= maxIdx)) {
                        idle = true;
                    } else {
                        LoadableItem item = (LoadableItem)owner.items.get(currentIdx);
                        if (owner.iconCache.canFit(item)) {
                            owner.dispatchItem(currentIdx, 0);
                        } else {
                            // Frees cache room while the back edge is still ahead in the balance
                            // by more than one, counting it down with each step.
                            while (cacheFullness > 1 && owner.tryLoadNeighbor(1)) {
                                cacheFullness--;
                                if (owner.iconCache.canFit(item)) {
                                    break;
                                }
                            }
                            if (owner.iconCache.canFit(item)) {
                                owner.dispatchItem(currentIdx, 0);
                            } else {
                                idle = true;
                            }
                        }
                    }

                    // Turns to the front edge when the back edge could not advance and the front
                    // index is valid, provided the balance does not favour the back or the back
                    // edge is already below 0.
                    if (idle && targetIdx <= maxIdx
                        && targetIdx >= 0 && (cacheFullness <= 0 || currentIdx < 0)) {
                        LoadableItem item = (LoadableItem)owner.items.get(targetIdx);
                        if (owner.iconCache.canFit(item)) {
                            owner.dispatchItem(targetIdx, 1);
                            idle = false;
                        } else {
                            while (cacheFullness < -1 && owner.tryLoadNeighbor(0)) {
                                cacheFullness++;
                                if (owner.iconCache.canFit(item)) {
                                    break;
                                }
                            }
                            if (owner.iconCache.canFit(item)) {
                                owner.dispatchItem(targetIdx, 1);
                                idle = false;
                            } else {
                                idle = true;
                            }
                        }
                    }

                    // A short pause between passes; an empty item list skips it through continue
                    // and goes straight to waiting.
                    PagedLoader.sleepBriefly();
                }
            } catch (InterruptedException e) {
                // Nothing to do.
            }
        }
    }
}
