/*
 * Continues registry startup once the stored root has been read. The saved package set of a
 * version 1 root, the version saveState writes, is merged into pendingPackages. In every case,
 * including a null root or one with another version, a LoadAllPackagesTask is enqueued, so the
 * first full load does not depend on stored state.
 */
package com.sonyericsson.home.iconcache;

import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage.OnReadCompletedCallback;

import java.util.HashSet;

final class PackageLoadCallback
    implements OnReadCompletedCallback
{

    final PackageRegistry owner;

    PackageLoadCallback(PackageRegistry packageregistry)
    {
        owner = packageregistry;
    }

    @Override
    public final void onRootRead(Root root)
    {
        HashSet savedPackages = null;
        if(root != null && root.getInt("version", -1) == 1)
            savedPackages = (HashSet)NodeManager.toObject(HashSet.class, root.getChild(HashSet.class));
        if(savedPackages != null)
            owner.pendingPackages.addAll(savedPackages);
        owner.workQueue.enqueue(new LoadAllPackagesTask(owner));
    }
}
