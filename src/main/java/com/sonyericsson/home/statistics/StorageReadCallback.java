package com.sonyericsson.home.statistics;

import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage.OnReadCompletedCallback;

/**
 * Callback for the Storage read request when loading statistics
 * database.
 *
 */
final class StorageReadCallback implements OnReadCompletedCallback {
    final StatisticsManager manager;

    /**
     * Creates a new StorageReadCallback
     *
     * @param manager the StatisticsManager that owns this instance.
     */
    StorageReadCallback(StatisticsManager manager) {
        this.manager = manager;
    }
    @Override
    public final void onRootRead(Root root) {
        // The read is finished, so destroy() has no task left to cancel.
        manager.storageHandle = null;
        // Loading waits until the package registry is ready, because the sync that follows
        // compares against installed activities.
        manager.dataStore.runWhenReady(new LoadStatsTask(this, root));
    }
}
