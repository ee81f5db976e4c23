package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

/**
 * Synchronization callbacks for the main pane.
 * <p>
 * Passes updates on to the app list and notifies the callbacks when an item
 * is added.
 */
final class AppTraySyncable implements SyncHelper.Syncable {
    AppTraySyncable(AppTrayController controller) {
        owner = controller;
    }

    @Override
    public boolean onInfoAdded(Info item) {
        return owner.appList.getSyncListener().onInfoAdded(item);
    }

    @Override
    public boolean onInfoRemoved(Info item) {
        // Hands the new item to the app list and asks the callbacks to remove the same item. The
        // add is always reported as handled.
        owner.appList.getSyncListener().onInfoRemoved(item);
        if (owner.callbacks != null) {
            owner.callbacks.removeItem(item);
        }
        return true;
    }

    final AppTrayController owner;
}
