/*
 * Forwards a received broadcast to BadgeService as a start intent carrying all of its extras, so
 * the work runs in the service.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BadgeService$BadgeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, BadgeService.class);
		serviceIntent.putExtras(intent); // Copy extras from the received intent.
		context.startService(serviceIntent);
	}
	
}
