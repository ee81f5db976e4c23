/*
 * Forwards the result of the storage read started in the BadgeManager constructor to onLoaded,
 * passing the root on unchanged.
 */
package com.sonyericsson.home.badge;

import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

/**
 * Hands the stored badges to the manager once they are read.
 */
final class BadgeReadCallback implements Storage.OnReadCompletedCallback {

    final BadgeManager manager;

    BadgeReadCallback(BadgeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onRootRead(Root root) {
        manager.onLoaded(root);
    }
}
