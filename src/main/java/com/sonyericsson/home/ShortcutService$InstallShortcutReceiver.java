/*
 * Forwards a shortcut install broadcast to ShortcutService, tagging the start intent with an
 * install action and copying every extra.
 */
package com.sonyericsson.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortcutService$InstallShortcutReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, ShortcutService.class);
		serviceIntent.setAction("ShortcutService.INSTALL_SHORTCUT");
		serviceIntent.putExtras(intent);
		context.startService(serviceIntent);
	}
}
