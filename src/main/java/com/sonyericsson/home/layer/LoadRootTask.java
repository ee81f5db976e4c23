/*
 * Builds the manager's group map from a storage root and drops the infos that SyncHelper reports,
 * saving once if anything was removed. It then registers the package listener and drains the
 * queued tasks. A missing root or any version other than 1 yields an empty map.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

final class LoadRootTask implements Runnable {
    final Root root;
    final StorageReadCallback readCallback;

    LoadRootTask(StorageReadCallback readCallback, Root root) {
        this.readCallback = readCallback;
        this.root = root;
    }

    @Override
    public void run() {
        if (root == null) {
            readCallback.owner.infosByGroup = new HashMap();
        } else {
            // Gives -1 when the key is absent, which also leads to the empty map.
            int version = root.getInt("version", -1);
            if (version == 1) {
                readCallback.owner.infosByGroup = (HashMap) NodeManager.toObject(
                        HashMap.class, root.getChild(HashMap.class));
            } else {
                readCallback.owner.infosByGroup = new HashMap();
            }
        }
        boolean removedAnything = false;
        for (Map.Entry entry : (Set<Map.Entry>) readCallback.owner.infosByGroup.entrySet()) {
            // The |= always evaluates syncInfos, so every group is synced even after an earlier
            // group had removals.
            removedAnything |= SyncHelper.syncInfos(
                    new InfoRemovingSyncableForGroup(readCallback.owner, entry),
                    (Collection) ((LinkedList) entry.getValue()).clone(),
                    readCallback.owner.callbackHandler);
        }
        if (removedAnything) {
            readCallback.owner.save();
        }
        readCallback.callback.addListener(readCallback.owner.syncListener);
        // These run after infosByGroup is set, so a task that calls runWhenReady runs at once
        // instead of adding to the list being iterated.
        Iterator it = readCallback.owner.pendingTasks.iterator();
        while (it.hasNext()) {
            Runnable task = (Runnable) it.next();
            task.run();
        }
        readCallback.owner.pendingTasks.clear();
    }
}
