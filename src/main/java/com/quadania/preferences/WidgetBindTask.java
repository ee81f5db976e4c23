/*
 * Binds a widget in the background after asking a superuser shell to grant the launcher's own
 * package BIND_APPWIDGET. doInBackground writes the pm grant and exit commands to the su process,
 * waits for its exit code and only then calls bindAppWidgetId. onPostExecute, back on the main
 * thread, either places the widget through HomeActivity.placeItem or hands the id to
 * AppWidgetDeleteThread.
 */
package com.quadania.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.sonyericsson.home.HomeActivity;

import java.io.DataOutputStream;

/**
 * The "root" widget method (ICSwidgetMethod "0") for systems below API 16, where only holders of
 * BIND_APPWIDGET may bind widgets. When a plain bind failed, this grants the launcher that
 * permission through a superuser shell and binds again. On success the widget is placed; if the
 * grant or the bind fails, the allocated id is given back.
 */
final class WidgetBindTask extends AsyncTask<Void, Void, Boolean> {
	private final Context context;
	private final HomeActivity homeActivity;
	private final int appWidgetId;
	private final ComponentName provider;

	WidgetBindTask(Context context, HomeActivity homeActivity, int appWidgetId, ComponentName provider) {
		this.context = context;
		this.homeActivity = homeActivity;
		this.appWidgetId = appWidgetId;
		this.provider = provider;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream out = new DataOutputStream(su.getOutputStream());
			out.writeBytes("pm grant " + context.getPackageName() + " android.permission.BIND_APPWIDGET\n");
			out.writeBytes("exit\n");
			out.flush();
			out.close();
			// A nonzero exit code, for example when superuser access is refused, ends here without
			// trying the bind.
			if (su.waitFor() != 0) {
				return Boolean.FALSE;
			}
			homeActivity.appWidgetManager.bindAppWidgetId(appWidgetId, provider);
			return Boolean.TRUE;
		} catch (Exception e) {
			Log.e("HomeActivity", "Root widget bind failed for " + provider.flattenToShortString(), e);
			return Boolean.FALSE;
		}
	}

	@Override
	protected void onPostExecute(Boolean bound) {
		if (bound.booleanValue()) {
			homeActivity.placeItem(appWidgetId);
		} else {
			new AppWidgetDeleteThread("deleteAppWidgetId", appWidgetId).start();
		}
	}
}
