/*
 * Hands each group's live Info list to the icon cache's refreshShortcuts. It is queued through
 * runWhenReady, so the group map exists when it runs.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.iconcache.IconCache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

final class NotifyInfosTask implements Runnable {
    final InfoGroupManager owner;
    final IconCache callback;

    NotifyInfosTask(final InfoGroupManager owner, IconCache callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void run() {
        for (final Map.Entry entry : (Set<Map.Entry>) owner.infosByGroup.entrySet()) {
            callback.refreshShortcuts((Collection) entry.getValue());
        }
    }
}
