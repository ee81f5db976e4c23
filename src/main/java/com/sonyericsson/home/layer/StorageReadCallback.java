/*
 * Receives the stored "infogroups" root, which may be null, and defers building the group map by
 * queuing a LoadRootTask on the package registry until that registry is ready.
 */
package com.sonyericsson.home.layer;

import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage.OnReadCompletedCallback;

final class StorageReadCallback implements OnReadCompletedCallback {
    /**
     * The same registry the manager holds; LoadRootTask registers the package listener on it.
     */
    final PackageRegistry callback;
    final InfoGroupManager owner;

    StorageReadCallback(final InfoGroupManager owner,
            final PackageRegistry packageCallback) {
        this.owner = owner;
        this.callback = packageCallback;
    }

    @Override
    public void onRootRead(final Root root) {
        owner.callbackHandler.runWhenReady(new LoadRootTask(this, root));
    }
}
