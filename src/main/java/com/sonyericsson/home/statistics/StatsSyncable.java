package com.sonyericsson.home.statistics;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

import java.util.Iterator;

/**
 * Class that makes sure that the activity data is kept up to date
 * It doesn't handle any UI actions
 *
 */
final class StatsSyncable implements SyncHelper.Syncable {
    final StatisticsManager manager;

    /**
     * Creates a new StatsSyncable.
     *
     * @param manager the StatisticsManager that object handles.
     */
    StatsSyncable(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onInfoAdded(Info info) {
        boolean changed = false;
        // Added infos are ignored outside a sync. The install time is when the sync first saw the
        // activity, not when the package was installed.
        if (info instanceof ActivityInfo && manager.syncing) {
            ActivityStats stats = manager.getOrAddStats((ActivityInfo)info);
            stats.setInstallTime(System.currentTimeMillis());
            changed = true;
        }
        return changed;
    }

    @Override
    public final boolean onInfoRemoved(Info info) {
        Iterator<ActivityStats> iter = manager.statsList.iterator();
        boolean changed = false;
        while (iter.hasNext()) {
            // Matches by reference and removes at most one entry.
            if (iter.next().getInfo() == info) {
                iter.remove();
                changed = true;
                break;
            }
        }
        return changed;
    }
}
