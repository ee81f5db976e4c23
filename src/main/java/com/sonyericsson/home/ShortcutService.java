/*
 * Applies shortcut requests to the desktop only when this launcher resolves as the home activity;
 * otherwise the request is finished at once.
 */
package com.sonyericsson.home;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.layer.desktop.DesktopController;

public class ShortcutService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
        HomeScreenSettings.initializeApplication(this);

		HomeApplication app = (HomeApplication) getApplication();
		final DesktopController desktopLayer = app.getDesktopLayer();
		
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo homeInfo = getPackageManager().resolveActivity(i, 0);
		String pkgName = getPackageName();
		
		// The system package also counts, because resolveActivity returns the system chooser when
		// several launchers exist and none is the default.
		boolean isDefaultHome = homeInfo.activityInfo != null
				&& (pkgName.equals(homeInfo.activityInfo.packageName) || "android".equals(homeInfo.activityInfo.packageName));

		if (isDefaultHome) {
			// The task is deferred until the desktop controller has initialized, and it receives
			// startId along with the intent.
			desktopLayer.runWhenInitialized(new ShortcutInstallTask(this, intent, desktopLayer, startId));
		} else {
			stopSelfResult(startId);
		}
		// The intent is redelivered if the process dies before this request is stopped.
		return START_REDELIVER_INTENT;
	}
}
