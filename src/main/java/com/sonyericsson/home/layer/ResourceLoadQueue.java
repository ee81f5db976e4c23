/*
 * Lets callers wait until icons for a set of infos have loaded. waitForInfos adds the infos to a
 * pending set and requests each icon with an InfoLoadCallback. That callback removes each loaded
 * info and fires the waiting callbacks once the set is empty.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.iconcache.IconCache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public final class ResourceLoadQueue {
    private final IconCache infoResolver;
    final LinkedList pendingCallbacks;
    final Set pendingInfos;

    public ResourceLoadQueue(IconCache infoResolver) {
        pendingCallbacks = new LinkedList();
        pendingInfos = new HashSet();
        this.infoResolver = infoResolver;
    }

    public final void whenReady(ResourceReadyCallback callback) {
        // Ready means no callback is waiting; pendingInfos is not checked here.
        final boolean mReady = pendingCallbacks.isEmpty();
        if (mReady) {
            callback.onQueueReady();
        } else {
            pendingCallbacks.add(callback);
        }
    }

    public final void waitForInfos(Collection infos, ResourceReadyCallback callback) {
        // Throws if infos are still pending but the icon cache does not report all of them as
        // loaded.
        if (!pendingInfos.isEmpty() && !infoResolver.containsAllLoaded(pendingInfos)) {
            throw new IllegalStateException("Waiting for infos not queued for resource loading");
        }
        // With no infos, the callback runs at once if nothing is waiting, and otherwise it joins
        // the queue behind the others.
        if ((infos == null || infos.isEmpty()) && pendingCallbacks.isEmpty()) {
            callback.onQueueReady();
        } else if ((infos == null || infos.isEmpty()) && !pendingCallbacks.isEmpty()) {
            pendingCallbacks.add(callback);
        } else if (infos != null) {
            pendingInfos.addAll(infos);
            pendingCallbacks.add(callback);
            Iterator i = infos.iterator();
            while (i.hasNext()) {
                // Every element must be an ActivityInfo, or this cast throws.
                ActivityInfo info = (ActivityInfo) i.next();
                infoResolver.getIcon(info, new InfoLoadCallback(this));
            }
        }
    }
}
