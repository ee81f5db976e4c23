/*
 * Syncable used when a package is removed. It ignores added infos, and for each removed info it
 * takes the info out of the group's live list, records the group's UUID and tells the change
 * listener.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

final class InfoRemovingSyncableAlt implements SyncHelper.Syncable {
    final Map.Entry entry;
    final HashSet changedGroups;
    final GroupSyncListener parent;

    InfoRemovingSyncableAlt(GroupSyncListener parent, Map.Entry entry, HashSet changedGroups) {
        this.parent = parent;
        this.entry = entry;
        this.changedGroups = changedGroups;
    }

    @Override
    public boolean onInfoAdded(Info oldInfo) {
        return false;
    }

    @Override
    public boolean onInfoRemoved(Info removedInfo) {
        ((LinkedList) entry.getValue()).remove(removedInfo);
        // The shared set decides what GroupSyncListener saves and announces afterwards.
        changedGroups.add(UUID.fromString((String) entry.getKey()));
        if (parent.owner.changeListener != null) {
            parent.owner.changeListener.onInfoChanged(removedInfo);
        }
        return true;
    }
}
