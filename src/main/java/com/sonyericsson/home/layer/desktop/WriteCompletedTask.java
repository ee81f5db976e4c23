/*
 * Runnable that forwards to the storage write-completed callback, so the callback can be posted
 * and run later. The stored desktop is not used in run.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.storage.Storage.OnWriteCompletedCallback;

final class WriteCompletedTask implements Runnable {
    final OnWriteCompletedCallback callback;
    final DesktopController desktop;

    WriteCompletedTask(DesktopController desktopController, OnWriteCompletedCallback onWriteCompletedCallback) {
        desktop = desktopController;
        callback = onWriteCompletedCallback;
    }

    public final void run() {
        callback.onWriteCompleted();
    }
}
