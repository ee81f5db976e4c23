/*
 * Builds the picker for dialog id 31 of HomeActivity. createDialog queries the launcher
 * activities, sorts them by display label into the apps field and shows them through
 * AppListAdapter as a single-choice list. Both the adapter and onClick index that same list, so
 * createDialog must run before either of them. A tap or a cancel dismisses dialog 31, and a tap
 * then starts ShortcutHelperActivity for a result with the picked package and class.
 */
package com.quadania.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.xhome.R;

import java.util.Collections;
import java.util.List;

/**
 * Dialog 31 of the home activity: the launchable applications, sorted by label. The picked one
 * goes through ShortcutHelperActivity with PICKED_TYPE 5 (request 0), which puts it on the
 * desktop.
 */
public final class AppPickerDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
	final HomeActivity activity;
	final PackageManager packageManager;
	final float density;
	/**
	 * Raw list of ResolveInfo, null until createDialog fills it, and replaced each time the dialog
	 * is created.
	 */
	List apps;

	public AppPickerDialog(HomeActivity parent) {
		activity = parent;
		packageManager = activity.getPackageManager();
		density = activity.getResources().getDisplayMetrics().density;
	}

	private void dismissPickerDialog() {
		// dismissDialog throws when the dialog was never shown through showDialog; that case and
		// any other failure here are ignored.
		try {
			activity.dismissDialog(31);
		} catch (Exception e) {
		}
	}

	public final Dialog createDialog() {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		apps = packageManager.queryIntentActivities(mainIntent, 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.homeadd_applications_title));
		// -1 marks no row as chosen at the start; the listener's which is then the row position,
		// which equals the index into apps.
		builder.setSingleChoiceItems(new AppListAdapter(), -1, this);
		AlertDialog appPicker = builder.create();
		appPicker.setOnCancelListener(this);
		return appPicker;
	}

	public final void onCancel(DialogInterface dialog) {
		dismissPickerDialog();
	}

	public final void onClick(DialogInterface dialog, int which) {
		dismissPickerDialog();
		ResolveInfo app = (ResolveInfo) apps.get(which);
		Intent intent = new Intent();
		// The target is named by an explicit package and class, so startActivityForResult throws
		// ActivityNotFoundException when that class is not installed; it is logged instead of
		// ending the launcher.
		intent.setClassName("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
		intent.putExtra("PACKAGE_NAME", app.activityInfo.packageName);
		intent.putExtra("CLASS_NAME", app.activityInfo.name);
		intent.putExtra("PICKED_TYPE", 5);
		try {
			activity.startActivityForResult(intent, 0);
		} catch (ActivityNotFoundException e) {
			Log.e("HomeActivity", "com.quadania.xperia.home.preferences.ShortcutHelperActivity is missing");
		}
	}

	/**
	 * Rows in dialog_item, icons 68 × density like the other pickers.
	 */
	private final class AppListAdapter extends BaseAdapter {

		public final int getCount() {
			return apps.size();
		}

		public final Object getItem(int pos) {
			return apps.get(pos);
		}

		public final long getItemId(int pos) {
			return pos;
		}

		public final View getView(int pos, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(activity).inflate(R.layout.dialog_item, null);
			}
			ImageView appIcon = (ImageView) view.findViewById(R.id.icon_image);
			((LinearLayout.LayoutParams) (appIcon.getLayoutParams())).width = (int) (68f * density);
			((LinearLayout.LayoutParams) (appIcon.getLayoutParams())).height = (int) (68f * density);
			TextView appLabel = (TextView) view.findViewById(R.id.icon_label);
			ResolveInfo app = (ResolveInfo) apps.get(pos);
			appIcon.setImageDrawable(app.loadIcon(packageManager));
			appLabel.setText(app.loadLabel(packageManager).toString());
			return view;
		}
	}
}
