/*
 * Queues one badge task per start request on the application's shared BadgeManager. Each task
 * carries a BadgeStopCallback bound to that request's startId.
 */
package com.sonyericsson.home;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sonyericsson.home.badge.BadgeManager;

public class BadgeService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// It's not allowed to bind to this service.
		throw new UnsupportedOperationException();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		BadgeManager badgeManager = ((HomeApplication)getApplication()).getBadgeManager();
		BadgeServiceTask task = new BadgeServiceTask(this, badgeManager, intent, new BadgeStopCallback(this, startId), startId);
		badgeManager.schedule(task);
		
		// If the process dies before stopSelfResult runs for this startId, the system restarts the
		// service and resends the same intent.
		return START_REDELIVER_INTENT;
	}

}
