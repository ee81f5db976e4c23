package com.sonyericsson.home;

import android.content.Intent;

import com.sonyericsson.home.badge.BadgeManager;
import com.sonyericsson.storage.Storage.OnWriteCompletedCallback;

/**
 * Task that hands an intent to the badge manager and stops the service
 * if the manager does not take it.
 */
final class BadgeServiceTask implements Runnable {

    /**
     * Service to process.
     */
    final BadgeService service;

    /**
     * Badge manager to update.
     */
    final BadgeManager badgeHandler;

    /**
     * The intent.
     */
    final Intent intent;

    /**
     * Write callback for async writes.
     */
    final OnWriteCompletedCallback callback;

    /**
     * Start ID.
     */
    final int startId;

    /**
     * Creates a new task.
     *
     * @param service The service to finish.
     * @param badgeHandler The badge manager.
     * @param intent The intent to process.
     * @param callback Callback passed to the badge manager.
     * @param startId The start ID of the request.
     */
    BadgeServiceTask(BadgeService service,
            BadgeManager badgeHandler, Intent intent, OnWriteCompletedCallback callback,
            int startId) {
        this.service = service;
        this.badgeHandler = badgeHandler;
        this.intent = intent;
        this.callback = callback;
        this.startId = startId;
    }

    @Override
    public final void run() {
        // When processIntent returns false, the service is stopped right away with this request's
        // start ID. When it returns true, the service is left running here. stopSelfResult takes
        // effect only if no newer start ID has been issued.
        if (!badgeHandler.processIntent(intent, callback)) {
            service.stopSelfResult(startId);
        }
    }

}
