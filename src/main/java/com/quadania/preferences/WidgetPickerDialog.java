/*
 * Drives the home screen's add menu and its widget picking. createDialog builds a three-row menu
 * backed by WidgetPickerAdapter. A click closes dialog id 30 and then, depending on the row,
 * starts widget picking or shows dialog 32 or 31. Widget picking gathers qualifying packages into
 * two parallel lists, allocates a widget id through widgetRegistry, and launches the platform
 * picker under request code 1339.
 */
package com.quadania.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.BaseAdapter;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.xhome.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class WidgetPickerDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	HomeActivity activity;
	private BaseAdapter adapter;

	/**
	 * The adapter is built before activity is set; this works because the adapter reads
	 * owner.activity only when rows are drawn.
	 */
	public WidgetPickerDialog (HomeActivity parent) {
		adapter = new WidgetPickerAdapter (this);
		activity = parent;
	}

	/**
	 * Clears both lists, then adds one entry to each for every installed application whose package
	 * name has the given prefix and whose package shares the given user id. A package whose info
	 * cannot be read is skipped. Entry i of the first list is a provider info with an empty class
	 * name, and it pairs with entry i of the second, a bundle naming the package.
	 */
	private void collectWidgetProviders (ArrayList paramArrayList1, ArrayList paramArrayList2) {
		paramArrayList1.clear();
		paramArrayList2.clear();
		PackageManager pm = activity.getPackageManager();
		Iterator localIterator = pm.getInstalledApplications(0).iterator();
		while (localIterator.hasNext()) {
			ApplicationInfo localApplicationInfo = (ApplicationInfo) localIterator.next();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo (localApplicationInfo.packageName, 0);
			} catch (PackageManager.NameNotFoundException localNameNotFoundException) {}
			if ((localApplicationInfo.packageName.startsWith("com.sonyericsson.advancedwidget.")) && (pi != null) && (pi.sharedUserId != null) && (pi.sharedUserId.equals("com.sonyericsson.xhome"))) {
				AppWidgetProviderInfo localAppWidgetProviderInfo = new AppWidgetProviderInfo();
				localAppWidgetProviderInfo.icon = localApplicationInfo.icon;
				localAppWidgetProviderInfo.label = pm.getApplicationLabel(localApplicationInfo).toString();
				localAppWidgetProviderInfo.provider = new ComponentName(localApplicationInfo.packageName, "");
				paramArrayList1.add(localAppWidgetProviderInfo);
				Bundle localBundle = new Bundle();
				localBundle.putString("advWidgetName", localApplicationInfo.packageName);
				paramArrayList2.add(localBundle);
			}
		}
	}

	private void dismissWidgetDialog() {
		try {
			activity.dismissDialog(30);
		} catch (Exception e) {
		}
	}

	/**
	 * The platform picker lists the customInfo entries beside real providers and returns the
	 * customExtras bundle at the chosen entry's index, so the two lists must stay aligned.
	 */
	public final void pickWidget() {
		ArrayList localArrayList1 = new ArrayList();
		ArrayList localArrayList2 = new ArrayList();
		collectWidgetProviders(localArrayList1, localArrayList2);
		int i = activity.widgetRegistry.allocateAppWidgetId();
		Intent localIntent = new Intent ("android.appwidget.action.APPWIDGET_PICK");
		localIntent.putExtra("appWidgetId", i);
		localIntent.putParcelableArrayListExtra("customInfo", localArrayList1);
		localIntent.putParcelableArrayListExtra("customExtras", localArrayList2);
		try {
			activity.startActivityForResult (localIntent, 1339);
		} catch (ActivityNotFoundException e) {
			Log.e("HomeActivity", "android.appwidget.action.APPWIDGET_PICK is missing");
			return;
		}
	}

	public final Dialog createDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder (activity);
		builder.setTitle (activity.getString(R.string.homeadd_main_title));
		builder.setSingleChoiceItems (adapter, -1, this);
		AlertDialog widgetMenu = builder.create ();
		widgetMenu.setOnCancelListener (this);
		widgetMenu.setOnDismissListener (this);
		widgetMenu.setOnShowListener (this);
		return widgetMenu;
	}

	public final void onCancel (DialogInterface paramDialogInterface) {
		dismissWidgetDialog ();
	}

	/**
	 * Cases follow WidgetPickerAdapter's row order; any other value does nothing after the
	 * dismiss.
	 */
	public final void onClick (DialogInterface paramDialogInterface, int paramInt) {
		dismissWidgetDialog ();
		switch (paramInt) {
		case 0: pickWidget(); break;
		case 1: activity.showDialog(32); break;
		case 2: activity.showDialog (31); break;
		}
	}

	public final void onDismiss(DialogInterface paramDialogInterface) {}

	public final void onShow(DialogInterface paramDialogInterface) {}
}
