/*
 * Adapts the create-folder dialog outcome to a stage name callback: a cancel becomes onDismiss and
 * an entered name becomes onNameChanged.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.layer.stage.StageNameCallback;

final class StageDialogCallback implements CreateFolderListener {

    final StageListener listener;

    final StageNameCallback host;

    StageDialogCallback(StageListener listener,
            StageNameCallback host) {
        this.listener = listener;
        this.host = host;
    }

    @Override
    public final void onCancelled() {
        host.onDismiss();
    }

    @Override
    public final void onNameSet(String name) {
        host.onNameChanged(name);
    }
}
