package com.sonyericsson.home;

import com.sonyericsson.storage.Storage.OnWriteCompletedCallback;

/**
 * Callback class called when shortcut install/uninstall is done.
 * Should stop shortcut service.
 */
final class ShortcutStopCallback implements OnWriteCompletedCallback {

    /**
     * The service.
     */
    final ShortcutService service;
    /**
     * Start ID of task.
     */
    final int startId;

    /**
     * Create a new stop callback.
     * @param shortcutService The service to stop.
     * @param startId Start ID of task.
     */
    public ShortcutStopCallback(ShortcutService shortcutService, int startId) {
        this.service = shortcutService;
        this.startId = startId;
    }

    @Override
    public final void onWriteCompleted() {
        // Uses the start ID of the task that queued the write, so a later start request keeps the
        // service running.
        service.stopSelfResult(startId);
    }
}
