/*
 * Keeps stage items in step with packages that become available or are removed, using SyncHelper
 * through the stage's sync callback. A true result means items changed and the stage is saved.
 */
package com.sonyericsson.home.layer.stage;

import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.iconcache.PackageListener;

/**
 * Stage package listener.
 */
final class StageSettingsListener implements PackageListener {
    final StageController stage;

    StageSettingsListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onPackageAvailable(String packageName) {
        if (SyncHelper.syncPackage(stage.syncCallback, stage.items.getItems(),
                stage.settingsStore, packageName)) {
            stage.saveStage();
        }
        // An available package always refreshes the adapter, whereas a removal refreshes it only
        // when the sync changed something.
        if (stage.adapter != null) {
            stage.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPackagesUnavailable(String[] packageNames) {
        // NOOP
    }

    @Override
    public void onPackageRemoved(String packageName) {
        if (SyncHelper.syncRemovedPackage(stage.syncCallback, stage.items.getItems(),
                packageName)) {
            stage.saveStage();
            if (stage.adapter != null) {
                stage.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onPackageAdded(String packageName) {
        // NOOP
    }
}
