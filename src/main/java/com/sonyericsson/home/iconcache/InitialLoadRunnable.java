package com.sonyericsson.home.iconcache;

import com.sonyericsson.home.data.ActivityInfo;

import java.util.Set;

/**
 * Signals an initial load as soon as the resource store is ready.
 */
final class InitialLoadRunnable implements Runnable {
    final IconCache owner;

    /**
     * Creates an initial load task.
     * @param cache The owning icon cache instance
     */
    InitialLoadRunnable(IconCache cache) {
        owner = cache;
    }

    @Override
    public final void run() {
        Set<ActivityInfo> activities = owner.infoSource.getActivities();
        // Marks the initial load. The STK listener is registered only here, so menu changes
        // enqueue nothing before the registry is ready.
        owner.loaded = true;
        owner.stkController.addListener(owner.stkListener);
        for (ActivityInfo info : activities) {
            owner.enqueueLoad(info);
        }
    }
}
