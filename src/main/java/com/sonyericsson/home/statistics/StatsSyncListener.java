/*
 * Keeps the stored statistics in line with package changes reported by the PackageRegistry. Each
 * handler collects the distinct ActivityInfo objects from the manager's statsList and passes them,
 * with the package data, to a SyncHelper routine. It calls save on the manager only when that
 * routine reports a change. Unavailable packages are ignored, so their stats remain in the list.
 */
package com.sonyericsson.home.statistics;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.iconcache.PackageListener;

import java.util.ArrayList;

/**
 * A {@link PackageListener} that makes sure that the statistics database is
 * kept up to date.
 *
 */
final class StatsSyncListener implements PackageListener {
    final StatisticsManager manager;

    /**
     * Creates a new StatsSyncListener.
     *
     * @param manager the StatisticsManager that holds the StatsSyncable.
     */
    StatsSyncListener(StatisticsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPackagesUnavailable(String[] packageNames) {
    }

    @Override
    public final void onPackageAvailable(String packageName) {
        // While syncing is true, StatsSyncable.onInfoAdded creates stats and stamps install times,
        // and getOrAddStats skips its own save, so the list is saved at most once, after the sync.
        manager.syncing = true;
        ArrayList<ActivityInfo> infos = new ArrayList<ActivityInfo>(
                manager.statsList.size());
        // Duplicates are detected with equals, so an activity listed twice in statsList is passed
        // to SyncHelper once.
        for (ActivityStats stats : manager.statsList) {
            if (!infos.contains(stats.getInfo())) {
                infos.add(stats.getInfo());
            }
        }
        boolean changed = SyncHelper.syncPackage(
                manager.syncable, infos,
                manager.dataStore, packageName);
        manager.syncing = false;
        if (changed) {
            manager.save();
        }
    }

    @Override
    public final void onPackageAdded(String packageName) {
        manager.syncing = true;
        ArrayList<ActivityInfo> infos = new ArrayList<ActivityInfo>(
                manager.statsList.size());
        for (ActivityStats stats : manager.statsList) {
            if (!infos.contains(stats.getInfo())) {
                infos.add(stats.getInfo());
            }
        }
        boolean changed = SyncHelper.syncActivities(manager.syncable, infos,
                manager.dataStore.getActivitiesForPackage(packageName));
        manager.syncing = false;
        if (changed) {
            manager.save();
        }
    }

    @Override
    public final void onPackageRemoved(String packageName) {
        // Here syncing stays false, because StatsSyncable.onInfoRemoved removes entries without
        // checking it.
        ArrayList<ActivityInfo> infos = new ArrayList<ActivityInfo>(
                manager.statsList.size());
        for (ActivityStats stats : manager.statsList) {
            if (!infos.contains(stats.getInfo())) {
                infos.add(stats.getInfo());
            }
        }
        boolean changed = SyncHelper.removePackage(manager.syncable, infos,
                packageName);
        if (changed) {
            manager.save();
        }
    }
}
