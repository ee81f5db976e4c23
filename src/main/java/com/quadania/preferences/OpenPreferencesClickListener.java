/*
 * Dialog click listener that starts the launcher's Preferences activity with the extras SECTION 1
 * and ANIM false, and logs an error when that activity is not installed.
 */
package com.quadania.preferences;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

/**
 * "Yes" of the "enable the dock?" question: opens the launcher settings on the dock page
 * (pager page 1), where the dock can be switched on.
 */
final class OpenPreferencesClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent();
		intent.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.Preferences");
		intent.putExtra("SECTION", 1);
		intent.putExtra("ANIM", false);
		// setFlags replaces all flags; NEW_TASK lets HomeScreenSettings.context start the activity
		// even when it is not an activity context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			HomeScreenSettings.context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e("HomeActivity", "com.quadania.xperia.home.preferences.Preferences is missing");
		}
	}
}
