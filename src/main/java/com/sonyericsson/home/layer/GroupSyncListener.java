/*
 * Keeps the manager's stored groups in step with package events. For each group, SyncHelper gets a
 * copy of the group's list and a syncable that removes the affected infos from the live list and
 * records the group's UUID in a shared set. That set then decides whether the manager saves and
 * which groups it announces. Only the availability and removal events do any work.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.iconcache.PackageListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class GroupSyncListener implements PackageListener {
    final InfoGroupManager owner;

    GroupSyncListener(InfoGroupManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPackageAvailable(String packageName) {
        // Collects the UUID of each group that a syncable changes, and is shared by every syncable
        // made in this loop.
        HashSet changedAny = new HashSet();
        for (Map.Entry entry : (Set<Map.Entry>) owner.infosByGroup.entrySet()) {
            // A copy is passed so that removals the syncable makes on the live list do not alter
            // the collection handed to SyncHelper.
            SyncHelper.syncPackageAvailable(new InfoRemovingSyncable(this, entry, changedAny),
                    (Collection) ((LinkedList) entry.getValue()).clone(),
                    owner.callbackHandler, packageName);
        }
        if (!changedAny.isEmpty()) {
            owner.save();
        }
        // Runs even when nothing was removed, so every group is announced after a package becomes
        // available.
        owner.notifyAllGroupsChanged();
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames) {
        /* Not used. */
    }

    @Override
    public void onPackageAdded(String packageName) {
        /* Not used. */
    }

    @Override
    public void onPackageRemoved(String packageName) {
        HashSet changedAny = new HashSet();
        for (Map.Entry entry : (Set<Map.Entry>) owner.infosByGroup.entrySet()) {
            SyncHelper.syncPackageRemoved(new InfoRemovingSyncableAlt(this, entry, changedAny),
                    (Collection) ((LinkedList) entry.getValue()).clone(), packageName);
        }
        if (!changedAny.isEmpty()) {
            owner.save();
            // Only the groups that lost an info are announced here.
            owner.notifyGroupsChanged(changedAny);
        }
    }
}
