package com.sonyericsson.home.stk;

import com.sonyericsson.home.GlobalCustomization;

/**
 * Initialization task for the set up menu store. Will wait for global customization
 * state to be ready, and then initialize and run all pending work.
 */
final class InitTask implements Runnable {

    final SetUpMenuStore store;

    final GlobalCustomization initializer;

    InitTask(SetUpMenuStore store, GlobalCustomization initializer) {
        this.store = store;
        this.initializer = initializer;
    }

    @Override
    public final void run() {
        synchronized (store.lock) {
            store.state = InitState.INITIALIZED;
            // enabled keeps the value getReady() had when this ran and is not updated later.
            store.enabled = initializer.getReady();
        }

        // State is already INITIALIZED here, so a task calling runWhenInitialized runs at once
        // instead of adding to this list.
        for (Runnable task : store.pendingTasks) {
            task.run();
        }
        store.pendingTasks.clear();
        store.pendingTasks = null;
    }

}
