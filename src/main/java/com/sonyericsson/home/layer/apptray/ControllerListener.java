/*
 * Turns package added, available and removed events into syncs queued on the ResourceLoadQueue.
 * Each event increments owner.loadDepth, first resetting it to 0 when no load is in progress, and
 * hands the queue a callback that decrements it and applies the collected changes when it reaches
 * 0. Unavailable packages are ignored.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.iconcache.PackageListener;

/**
 * Keeps the app tray in sync with package changes.
 */
final class ControllerListener implements PackageListener {
    ControllerListener(AppTrayController c) {
        owner = c;
    }

    /* @see com.sonyericsson.home.iconcache.PackageListener#onPackageAdded */
    @Override
    public void onPackageAdded(String name) {
        if (!owner.loading) {
            owner.loadDepth = 0;
        }
        owner.loading = true;
        owner.loadDepth++;
        // Waits for the icons and infos of the package's activities to be ready before
        // SyncAllCallback adds them to the list.
        owner.layerHost.waitForInfos(owner.dataSource.getActivitiesForPackage(name),
                new SyncAllCallback(this, name));
    }

    /* @see com.sonyericsson.home.iconcache.PackageListener#onPackageAvailable */
    @Override
    public void onPackageAvailable(String name) {
        if (!owner.loading) {
            owner.loadDepth = 0;
        }
        owner.loading = true;
        owner.loadDepth++;
        owner.layerHost.waitForInfos(owner.dataSource.getActivitiesForPackage(name),
                new ResortCallback(this, name));
    }

    /* @see com.sonyericsson.home.iconcache.PackageListener#onPackageRemoved */
    @Override
    public void onPackageRemoved(String name) {
        if (!owner.loading) {
            owner.loadDepth = 0;
        }
        owner.loading = true;
        owner.loadDepth++;
        // Removal needs no new infos, so it waits only until the queue is ready.
        owner.layerHost.whenReady(new SyncPackageCallback(this, name));
    }

    @Override
    public void onPackagesUnavailable(String[] packages) {
    }

    final AppTrayController owner;
}
