package com.sonyericsson.home.statistics;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A runnable task that performs the loading of statistics database.
 * It is executed only when the app data store is ready.
 *
 */
final class LoadStatsTask implements Runnable {
    final Root root;
    final StorageReadCallback callback;

    /**
     * Creates a new LoadStatsTask
     *
     * @param callback owner of this instance.
     * @param root root of the storage to read data from.
     */
    LoadStatsTask(StorageReadCallback callback, Root root) {
        this.callback = callback;
        this.root = root;
    }

    @Override
    public final void run() {
        // A null root, a missing version (-1) or any other version keeps the current list, but the
        // sync still runs.
        if (root != null) {
            int version = root.getInt("version", -1);
            if (version == 1) {
                @SuppressWarnings("unchecked") LinkedList<ActivityStats> list =
                        (LinkedList<ActivityStats>)NodeManager.toObject(LinkedList.class,
                                root.getChild(LinkedList.class));
                if (list != null) {
                    callback.manager.statsList = list;
                }
            }
        }
        // Synchronize to clean up outdated stats data
        callback.manager.syncing = true;
        ArrayList<ActivityInfo> infos = new ArrayList<ActivityInfo>(
                callback.manager.statsList.size());
        // Builds a duplicate-free list by equals; contains is linear, so this is quadratic in the
        // list size.
        for (ActivityStats stats : callback.manager.statsList) {
            if (!infos.contains(stats.getInfo())) {
                infos.add(stats.getInfo());
            }
        }
        // syncAll reports additions and removals through the syncable, which edits statsList
        // directly.
        boolean changed = SyncHelper.syncAll(
                callback.manager.syncable, infos,
                callback.manager.dataStore);
        callback.manager.syncing = false;
        if (changed) {
            callback.manager.save();
        }
    }
}
