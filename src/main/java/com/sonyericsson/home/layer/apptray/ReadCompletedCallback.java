/*
 * Receives the root read from storage and clears the controller's pending read, so destroy no
 * longer cancels it. It then defers LoadRunnable until the data source is ready; LoadRunnable also
 * handles a null root.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

final class ReadCompletedCallback implements Storage.OnReadCompletedCallback {
    @Override
    public void onRootRead(final Root root) {
        owner.pendingRead = null;
        owner.dataSource.runWhenReady(new LoadRunnable(this, root));
    }

    ReadCompletedCallback(AppTrayController controller) {
        owner = controller;
    }
    final AppTrayController owner;
}
