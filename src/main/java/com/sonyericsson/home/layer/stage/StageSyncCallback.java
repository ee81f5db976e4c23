/*
 * Lets SyncHelper prune stage items. A removed info is taken out of the model, passed to the
 * callback's onItemSelected, and true is returned. Additions are always refused by returning
 * false.
 */
package com.sonyericsson.home.layer.stage;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

/**
 * Sync callback that removes stale items from the stage.
 */
final class StageSyncCallback implements SyncHelper.Syncable {
    final StageController stage;


    StageSyncCallback(StageController stage) {
        this.stage = stage;
    }

    @Override
    public boolean onInfoAdded(Info info) {
        return false;
    }

    @Override
    public boolean onInfoRemoved(Info element) {
        stage.items.removeItem(element);
        if (stage.stageListener != null) {
            stage.stageListener.onItemSelected(element);
        }
        return true;
    }
}
