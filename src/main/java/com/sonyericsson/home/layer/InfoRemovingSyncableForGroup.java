/*
 * Syncable used while loading the stored groups. It ignores added infos and removes each reported
 * info from the group's live list, telling the change listener, without recording which group
 * changed.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

import java.util.LinkedList;
import java.util.Map;

final class InfoRemovingSyncableForGroup implements SyncHelper.Syncable {
    final InfoGroupManager owner;
    final Map.Entry entry;

    InfoRemovingSyncableForGroup(InfoGroupManager owner, Map.Entry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public boolean onInfoAdded(Info oldInfo) {
        return false;
    }

    @Override
    public boolean onInfoRemoved(Info removedInfo) {
        ((LinkedList) entry.getValue()).remove(removedInfo);
        if (owner.changeListener != null) {
            owner.changeListener.onInfoChanged(removedInfo);
        }
        return true;
    }
}
