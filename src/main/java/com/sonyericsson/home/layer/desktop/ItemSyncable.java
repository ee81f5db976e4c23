/*
 * Sync callback that ignores added infos. For each removed info of any type, it removes the first
 * desktop item holding that info from the owning model manager and reports the removal as handled.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

/**
 * Removes the desktop item of any synced info.
 */
final class ItemSyncable implements SyncHelper.Syncable {
    final DesktopModelManager owner;

    ItemSyncable(DesktopModelManager modelManager) {
        super();
        owner = modelManager;
    }

    @Override
    public boolean onInfoAdded(Info info) {
        return false;
    }

    @Override
    public boolean onInfoRemoved(Info info) {
        owner.removeFirstInfo(info);
        return true;
    }

}
