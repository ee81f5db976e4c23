/*
 * Shows the launchable applications in a single-choice dialog and saves the picked one as the
 * action of a preference. show queries and sorts the list into apps and remembers the preference
 * and key. onClick is called by the dialog with the position of the tapped row; it reads that row
 * back from apps and writes the choice. show must therefore run before onClick, and apps must keep
 * the order the adapter displayed.
 */
package com.quadania.preferences;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.Preference;

import com.quadania.xperia.home.preferences.Preferences;
import com.sonyericsson.xhome.R;

import java.util.Collections;
import java.util.List;

/**
 * Chooser for launcher action "7" (start an application). Lists the launchable applications by
 * label; for key k the pick is stored as k = "7", k_pkgName, k_clsName and k_clsTitle, which
 * HomeScreenSettings reads when the action runs. Counterpart of ShortcutPreferenceHandler,
 * which does the same for action "8".
 */
public final class ShortcutPickerDialog implements DialogInterface.OnClickListener {
	final Preferences preferences;
	final PackageManager packageManager;
	final float density;
	/**
	 * Filled by show and replaced only by the next show; the dialog's row positions index into it.
	 */
	List apps;
	private Preference preference;
	private String preferenceKey;

	public ShortcutPickerDialog(Preferences preferences) {
		this.preferences = preferences;
		packageManager = preferences.getPackageManager();
		density = preferences.getResources().getDisplayMetrics().density;
	}

	public final void show(Preference preference, String key) {
		this.preference = preference;
		preferenceKey = key;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Queried on every show, so newly installed applications appear.
		apps = packageManager.queryIntentActivities(mainIntent, 0);
		// Sorted before the adapter is built, so row n of the dialog and apps.get(n) are the same
		// application.
		Collections.sort(apps, new AppLabelComparator(this, packageManager));
		AlertDialog.Builder builder = new AlertDialog.Builder(preferences);
		builder.setTitle(preferences.getString(R.string.homeadd_applications_title));
		// -1 leaves no row checked at first; this object is the click listener, so a tap saves at
		// once without an OK button.
		builder.setSingleChoiceItems(new ScaledAppAdapter(this), -1, this);
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ResolveInfo app = (ResolveInfo) apps.get(which);
		SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
		// For key k the main value becomes 7, and the three k_ entries hold the component and its
		// label; all four go out in one commit.
		editor.putString(preferenceKey, "7");
		editor.putString(preferenceKey + "_pkgName", app.activityInfo.packageName);
		editor.putString(preferenceKey + "_clsName", app.activityInfo.name);
		editor.putString(preferenceKey + "_clsTitle", app.loadLabel(packageManager).toString());
		editor.commit();
		// The summary is rebuilt from action 7 and the key; the cast on the next line requires the
		// preference to be a ListPreference.
		preference.setSummary(HomeScreenSettings.getActionLabel(7, preferenceKey));
		((ListPreference) preference).setValue("7");
	}
}
