/*
 * Builds the add-shortcut dialog. It lists the activities that answer the create-shortcut intent,
 * sorted by label, under an extra first row that leads to the applications list. createDialog must
 * run before onClick, because it fills shortcuts, which both ShortcutListAdapter and the click
 * handler index. A click closes dialog id 32. Row 0 then shows dialog id 31; any other row starts
 * a helper activity with the chosen creator's package and class names.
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
import android.widget.BaseAdapter;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.xhome.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ShortcutPicker implements
		DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
		DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
	/**
	 * Screen density, read once at construction; ShortcutListAdapter scales icons with it.
	 */
	float density;
	HomeActivity activity;
	List shortcuts;
	private BaseAdapter adapter;

	public ShortcutPicker (HomeActivity parent) {
		activity = parent;
		density = activity.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Swallows the exception the activity throws when dialog 32 was never shown through it, so
	 * cancel and click can both call this unconditionally.
	 */
	private void dismissPickerDialog() {
		try {
			activity.dismissDialog(32);
		} catch (Exception e) {
		}
	}

	public final Dialog createDialog() {
		Intent localIntent = new Intent("android.intent.action.CREATE_SHORTCUT");
		PackageManager pm = activity.getPackageManager();
		shortcuts = pm.queryIntentActivities (localIntent, 0);
		Comparator localComparator = new ShortcutLabelComparator (this, pm);
		Collections.sort (shortcuts, localComparator);
		// entry 0 is a placeholder that opens the applications list
		shortcuts.add (0, null);
		adapter = new ShortcutListAdapter (this, pm);
		AlertDialog.Builder builder = new AlertDialog.Builder (activity);
		builder.setTitle(activity.getString(R.string.homeadd_shortcut_title));
		builder.setSingleChoiceItems (adapter, -1, this);
		AlertDialog shortcutPicker = builder.create();
		shortcutPicker.setOnCancelListener(this);
		shortcutPicker.setOnDismissListener(this);
		shortcutPicker.setOnShowListener(this);
		return shortcutPicker;
	}

	public final void onCancel(DialogInterface dialog) {
		dismissPickerDialog();
	}

	/**
	 * which is the row index, and it equals the shortcuts index because of the placeholder: row 3
	 * reads shortcuts.get(3), the third sorted creator.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		dismissPickerDialog();
		if (which != 0) {
			Intent intent = new Intent();
			intent.setClassName ("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
			intent.putExtra ("PACKAGE_NAME", ((ResolveInfo) shortcuts.get(which)).activityInfo.packageName);
			intent.putExtra ("CLASS_NAME", ((ResolveInfo) shortcuts.get(which)).activityInfo.name);
			intent.putExtra ("PICKED_TYPE", 4);
			try {
				activity.startActivityForResult (intent, 0);
			} catch (ActivityNotFoundException e) {
				Log.e ("HomeActivity", "com.quadania.xperia.home.preferences.ShortcutHelperActivity is missing");
				return;
			}
		} else {
			activity.showDialog (31);
		} 
	}

	public final void onDismiss(DialogInterface paramDialogInterface) {}

	public final void onShow(DialogInterface paramDialogInterface) {}
}
