/*
 * Dialog button handler that queues the launcher APK download with the system DownloadManager,
 * taking the server address and latest version from the UpdateChecker it is given.
 */
package com.quadania.preferences.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

final class DownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateChecker updater;

    DownloadClickListener(UpdateChecker checker) {
        this.updater = checker;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The version only names the saved file, so "1.2" gives XperiaLauncher_1.2.apk; the URL is
		// always the server plus /launcher.apk.
		String apkName = String.format("XperiaLauncher_%s.apk", updater.latestVersion);
		Uri apkUri = Uri.parse(UpdateChecker.getServer(updater.context) + "/launcher.apk");
		DownloadManager.Request request = new DownloadManager.Request(apkUri);

		request.setDescription(apkUri.getHost());
		request.setTitle(apkName);

		// setNotificationVisibility exists only from API level 11, so older devices keep the
		// default notification behaviour.
		if (Build.VERSION.SDK_INT >= 11) {
		    request.setNotificationVisibility(1);
		}
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkName);

		// get download service and enqueue file
		DownloadManager manager = (DownloadManager) updater.context.getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);
	}
}
