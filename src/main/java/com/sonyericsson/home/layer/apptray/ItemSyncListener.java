/*
 * Applies sync additions and removals to the owner's pages, and mirrors each change into the
 * backup list while a sorted view is active, so both orders stay consistent. Added items go to the
 * end, and each call reports success.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper.Syncable;

final class ItemSyncListener implements Syncable {
    final ReorderablePages owner;

    ItemSyncListener(ReorderablePages owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfoAdded(Info info) {
        if (owner.backupPages != null) {
            owner.backupPages.addLast((ActivityInfo)info);
        }
        owner.pages.addLast((ActivityInfo)info);
        return true;
    }

    @Override
    public boolean onInfoRemoved(Info info) {
        if (owner.backupPages != null) {
            owner.backupPages.remove((ActivityInfo)info);
        }
        owner.pages.remove((ActivityInfo)info);
        return true;
    }
}
