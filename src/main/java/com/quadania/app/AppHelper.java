/*
 * Keeps a restart request for the launcher process in the private "restarter" preferences and
 * carries it out later. sendCommand and the settings screen set flags there, and flushState and
 * release check them through isRestartPending. If either flag is set, restartNow clears both, arms
 * an alarm that reopens the home screen and kills the own process. restartLauncher instead hands
 * the restart to a separate screen, and prepare and applyTheme only fix the orientation of a
 * settings activity.
 */
package com.quadania.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemClock;
import android.widget.Toast;

import com.quadania.preferences.HomeScreenSettings;

/**
 * Process-level helpers of the settings screens. Settings such as the icon pack, the dock or the
 * hidden applications are read only when the launcher starts, so changing them asks for a
 * restart of the launcher process. The request is kept in the "restarter" preferences:
 * restart_app (written by the settings screen while a restart-only setting differs from the
 * value it started with) and reload_app (written by the "__" reload command). It is carried out
 * when the settings screen is left (flushState) or by the restart screen (release).
 */
public final class AppHelper {
	/**
	 * Name of the private preferences file that holds the two flags; they outlive the process
	 * restart, which is why they are not kept in fields.
	 */
	private static final String RESTARTER = "restarter";
	private static final String KEY_RESTART = "restart_app";
	private static final String KEY_RELOAD = "reload_app";
	/** Command that asks the launcher to read all its settings again. */
	private static final String COMMAND_RELOAD = "__";

	private AppHelper() {
	}

	/**
	 * Prepares a settings activity the same way as the launcher itself: in normal UI mode the
	 * screen orientation follows the autoRotateScreen setting.
	 */
	public static void prepare(Activity activity) {
		UiModeManager um = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
		// A null service is treated like normal mode; in any other mode, such as car or
		// television, the activity keeps the orientation it already has.
		if (um == null || um.getCurrentModeType() == Configuration.UI_MODE_TYPE_NORMAL) {
			activity.setRequestedOrientation(HomeScreenSettings.getOrientationLock(activity));
		}
	}

	/**
	 * Applied to the settings screen right after it is created; see prepare.
	 */
	public static void applyTheme(Activity activity) {
		prepare(activity);
	}

	/**
	 * Sends a command to the launcher. "__" asks it to read every setting again, which takes a
	 * restart of the process; it is carried out by the next flushState or release.
	 */
	public static void sendCommand(Context context, String command) {
		if (COMMAND_RELOAD.equals(command)) {
			// Any other command is ignored. commit writes the flag to disk before returning, so it
			// is still set if the process ends before the next flushState or release.
			context.getSharedPreferences(RESTARTER, Context.MODE_PRIVATE).edit().putBoolean(KEY_RELOAD, true).commit();
		}
	}

	/**
	 * Called when the settings screen is left. If a setting that is read only at start changed,
	 * or a reload was asked for, the launcher is restarted now.
	 */
	public static void flushState(Context context) {
		if (isRestartPending(context)) {
			restartNow(context);
		}
	}

	/**
	 * Shows the message and opens the restart screen (ShortcutHelperActivity with RESTART), which
	 * sends the reload command and releases the process.
	 */
	public static void restartLauncher(Context context, String message) {
		if (message != null) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
		intent.putExtra("RESTART", true);
		// Needed because the context need not be an activity, and only an activity can start
		// another activity without a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Lets go of the activity: restarts the launcher if a restart is pending, else just finishes
	 * the activity.
	 */
	public static void release(Activity activity) {
		if (isRestartPending(activity)) {
			restartNow(activity);
		} else {
			activity.finish();
		}
	}

	private static boolean isRestartPending(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(RESTARTER, Context.MODE_PRIVATE);
		// True when either flag is set; both read as false while the file or the key is missing.
		return prefs.getBoolean(KEY_RESTART, false) || prefs.getBoolean(KEY_RELOAD, false);
	}

	/**
	 * Clears the request, schedules the home screen to come back shortly and ends the process.
	 */
	private static void restartNow(Context context) {
		// Both flags are cleared and committed before the kill; if they were still set when the
		// launcher came back, the next flushState or release would restart it again.
		context.getSharedPreferences(RESTARTER, Context.MODE_PRIVATE).edit().putBoolean(KEY_RESTART, false).putBoolean(KEY_RELOAD, false).commit();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		home.setPackage(context.getPackageName());
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// FLAG_IMMUTABLE exists only from API level 23, so older versions pass CANCEL_CURRENT
		// alone, which replaces any earlier pending intent for this request.
		int flags = PendingIntent.FLAG_CANCEL_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
		PendingIntent pending = PendingIntent.getActivity(context, 0, home, flags);
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm is held by the system, so it still fires 500 ms after the process below is
		// killed and opens the home activity of this package again.
		alarms.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500L, pending);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
