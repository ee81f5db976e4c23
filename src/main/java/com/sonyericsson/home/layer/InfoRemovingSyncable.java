/*
 * Syncable used when a package becomes available. It ignores added infos, and for each removed
 * info it takes the info out of the group's live list, records the group's UUID in the shared set
 * and passes the info to the manager's change listener.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

final class InfoRemovingSyncable implements SyncHelper.Syncable {
    final Map.Entry entry;
    final HashSet changedGroups;
    final GroupSyncListener parent;

    InfoRemovingSyncable(final GroupSyncListener parent,
            final Map.Entry entry,
            final HashSet changedGroups) {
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
        // The entry key must be a UUID string, or UUID.fromString throws IllegalArgumentException.
        changedGroups.add(UUID.fromString((String) entry.getKey()));
        if (parent.owner.changeListener != null) {
            parent.owner.changeListener.onInfoChanged(removedInfo);
        }
        return true;
    }
}
