/*
 * Ends one BadgeService start request once storage reports a write done; stopSelfResult stops the
 * service only if startId is the most recent one.
 */
package com.sonyericsson.home;

import com.sonyericsson.storage.Storage;

/**
 * Callback used to stop BadgeService.
 */
final class BadgeStopCallback implements Storage.OnWriteCompletedCallback {

	final BadgeService service;
	final int startId;

	BadgeStopCallback(BadgeService service, int startId) {
		this.service = service;
		this.startId = startId;
	}

	@Override
	public void onWriteCompleted() {
		service.stopSelfResult(startId);
	}
}
