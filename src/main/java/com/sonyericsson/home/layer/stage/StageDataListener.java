/*
 * Reacts to any data change by refreshing the adapter once it exists and persisting the stage;
 * per-group change and removal events are ignored.
 */
package com.sonyericsson.home.layer.stage;

import java.util.UUID;

import com.sonyericsson.home.layer.InfoGroupListener;

/**
 * Stage data listener.
 */
final class StageDataListener implements InfoGroupListener {
    final StageController stage;

    StageDataListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onGroupChanged(UUID uid) {
    }

    @Override
    public void onGroupRemoved(UUID uid) {
    }

    @Override
    public void onChanged() {
        if (stage.adapter != null) {
            stage.adapter.notifyDataSetChanged();
        }
        stage.saveStage();
    }
}
