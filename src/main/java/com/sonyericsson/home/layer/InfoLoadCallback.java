/*
 * Marks one info as loaded in its ResourceLoadQueue. Once no infos remain pending, it fires every
 * waiting ResourceReadyCallback in queue order and then empties the callback list.
 */
package com.sonyericsson.home.layer;

import android.graphics.drawable.Drawable;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconCallback;

import java.util.Iterator;

final class InfoLoadCallback implements IconCallback {
    final ResourceLoadQueue queue;

    InfoLoadCallback(ResourceLoadQueue queue) {
        this.queue = queue;
    }

    @Override
    public void onIconLoaded(Info info, Drawable icon, CharSequence title, String label) {
        queue.pendingInfos.remove(info);
        // While other infos are still loading, the waiting callbacks stay queued until the last
        // info arrives.
        boolean ready = queue.pendingInfos.isEmpty();
        if (ready) {
            Iterator callbacks = queue.pendingCallbacks.iterator();
            while (callbacks.hasNext()) {
                ResourceReadyCallback callback = (ResourceReadyCallback) callbacks.next();
                callback.onQueueReady();
            }
            queue.pendingCallbacks.clear();
        }
    }
}
