/*
 * Lets a settings screen bind a preference to a shortcut that the user creates in another app. The
 * constructor collects and sorts the create-shortcut activities and builds one reusable dialog.
 * showForPreference records the target preference and key, then shows the dialog. A click launches
 * the chosen creator for a result, and saveShortcut, called with that result, stores the shortcut
 * and updates the preference. Calls must come in that order, since saveShortcut needs the
 * preference and key recorded earlier.
 */
package com.quadania.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.Log;
import android.widget.BaseAdapter;

import com.quadania.xperia.home.preferences.Preferences;
import com.sonyericsson.xhome.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ShortcutPreferenceHandler implements
		DialogInterface.OnClickListener {
	Preferences preferences;
	List activities;
	/**
	 * Screen density, read once; ShortcutCandidateAdapter uses it to size icons.
	 */
	float density;
	final PackageManager packageManager;
	private String preferenceKey;
	private String packageName;
	private String className;
	private BaseAdapter adapter;
	private Dialog dialog;
	private Preference preference;

	public ShortcutPreferenceHandler(Preferences preferences) {
		this.preferences = preferences;
		packageManager = this.preferences.getPackageManager();
		density = this.preferences.getResources().getDisplayMetrics().density;
		// The candidate list is queried only here, so creators installed later appear only in a
		// newly built handler.
		Intent localIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		activities = packageManager.queryIntentActivities(localIntent, 0);
		Comparator localComparator = new ShortcutPreferenceComparator (this, packageManager);
		Collections.sort(activities, localComparator);
		adapter = new ShortcutCandidateAdapter (this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.preferences);
        builder.setTitle(this.preferences.getString(R.string.homeadd_shortcut_title));
        builder.setSingleChoiceItems(adapter, -1, this);
        builder.setCancelable(true);
        dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog = dialog;
	}

	/**
	 * Writes three entries under the recorded key. For a key k, it sets k itself to "8", stores
	 * the shortcut intent as a URI string under k_shortcutIntent, and stores its name under
	 * k_shortcutName. These are committed synchronously before the summary and value are
	 * refreshed. The preference must be a ListPreference or the final cast throws.
	 */
	public final void saveShortcut(Intent paramIntent) {
		Intent intent = (Intent) paramIntent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		String str1 = paramIntent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
		SharedPreferences prefs = preference.getSharedPreferences();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(preferenceKey, "8");
		editor.putString(preferenceKey + "_shortcutIntent", intent.toUri(0));
		editor.putString(preferenceKey + "_shortcutName", str1);
		editor.commit();
		String str2 = HomeScreenSettings.getActionLabel(8, preferenceKey);
		preference.setSummary(str2);
		((ListPreference) preference).setValue("8");
	}

	public final void showForPreference(Preference preference, String key) {
		this.preference = preference;
		preferenceKey = key;
		dialog.show();
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			this.dialog.dismiss();
		} catch (Exception localException) {
		}
		// which indexes activities directly, since this list has no placeholder row.
		className = ((ResolveInfo) activities.get(which)).activityInfo.name;
		packageName = ((ResolveInfo) activities.get(which)).activityInfo.packageName;
		Intent localIntent = new Intent();
		localIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
		localIntent.setClassName(packageName, className);
		try {
			// The result arrives in Preferences.onActivityResult with request code 1104, which
			// must match there. Until then, leaving the settings must not flush state.
			preferences.startActivityForResult(localIntent,
					1104);
			preferences.readyToSave = false;
		} catch (ActivityNotFoundException localActivityNotFoundException) {
			Log.e("pick_shortcut", "Application not available!");
		}
	}
}
