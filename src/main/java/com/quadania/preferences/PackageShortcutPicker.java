/*
 * Lets the user pick one activity of a given package and hands the choice to a helper activity
 * that makes a shortcut. The constructor does all the work: it loads the app label and fills
 * activities through HomeScreenSettings. It then launches the helper at once, shows a
 * single-choice dialog backed by ActivityInfoAdapter, or does nothing. A click in the dialog
 * closes it and passes the clicked position to launchShortcutHelper as an index into activities.
 */
package com.quadania.preferences;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.widget.BaseAdapter;

import com.sonyericsson.home.HomeActivity;

import java.util.ArrayList;

public final class PackageShortcutPicker implements DialogInterface.OnCancelListener,
DialogInterface.OnClickListener, DialogInterface.OnDismissListener,
DialogInterface.OnShowListener {
    HomeActivity activity;
    ArrayList activities;
    private String packageName;
    private String label;
    private BaseAdapter adapter;

    public PackageShortcutPicker(HomeActivity paramHomeActivity, String paramString) {
        activity = paramHomeActivity;
        packageName = paramString;

        PackageManager pm = activity.getPackageManager();
        // A package that cannot be found leaves the dialog title as an empty label instead of
        // aborting construction.
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            label = pi.applicationInfo.loadLabel(pm).toString();
        } catch (NameNotFoundException e) {
            label = "";
        }
        activities = new ArrayList();
        HomeScreenSettings.buildCategoryInfoAndList (pm, packageName, activities);
        // Branches on the count: exactly one activity skips the dialog, more than one shows it,
        // and an empty list shows nothing and starts nothing.
        if (activities.size() == 1) {
            launchShortcutHelper (0);
        } else if (activities.size() > 1) {
            adapter = new ActivityInfoAdapter (this, pm);
            AlertDialog.Builder localBuilder = new AlertDialog.Builder(activity);
            localBuilder.setTitle(label);
            localBuilder.setSingleChoiceItems(adapter, -1, this);
            AlertDialog localAlertDialog = localBuilder.create();
            localAlertDialog.setOnCancelListener(this);
            localAlertDialog.setOnDismissListener(this);
            localAlertDialog.setOnShowListener(this);
            localAlertDialog.show();
        }
    }

    /**
     * Starts the helper by explicit class name with the package and the chosen activity's class
     * name; a missing helper is only logged, so the pick is dropped without notice.
     */
    private void launchShortcutHelper (int pos) {
        Intent intent = new Intent();
        intent.setClassName ("com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.ShortcutHelperActivity");
        intent.putExtra ("PACKAGE_NAME", packageName);
        intent.putExtra ("CLASS_NAME", ((ActivityInfo) activities.get(pos)).name);
        intent.putExtra ("PICKED_TYPE", 2);
        try {
            activity.startActivityForResult (intent, 0);
        } catch (ActivityNotFoundException e) {
            Log.e ("HomeActivity", "com.quadania.xperia.home.preferences.ShortcutHelperActivity is missing");
            return;
        }
    }

    /**
     * Cancelling only closes the dialog; no helper is launched.
     */
    public final void onCancel (DialogInterface dialog) {
        dialog.dismiss();
    }

    public final void onClick (DialogInterface dialog, int pos) {
        dialog.dismiss();
        launchShortcutHelper (pos);
    }

    public final void onDismiss (DialogInterface paramDialogInterface) {}

    public final void onShow (DialogInterface paramDialogInterface) {}
}
