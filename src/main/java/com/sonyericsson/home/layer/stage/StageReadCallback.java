/*
 * Receives the stage root read from storage and defers building the stage, via LoadStageRunnable,
 * to the package registry's runWhenReady.
 */
package com.sonyericsson.home.layer.stage;

import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

/**
 * Storage read callback.
 */
final class StageReadCallback implements Storage.OnReadCompletedCallback {
    final StageController stage;

    StageReadCallback(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onRootRead(Root root) {
        stage.settingsStore.runWhenReady(
                new LoadStageRunnable(this, root));
    }
}
