/*
 * Background loader for HiddenApps. doInBackground queries all launcher activities, sorts them by
 * label and writes resolvedActivities, appEntries and entryAdapter straight into the owner.
 * onPostExecute, on the UI thread, then hides the progress bar, attaches the adapter and only
 * after that wires and shows the save button. The entry at each index describes the activity at
 * the same index in resolvedActivities, which SaveClickListener depends on.
 */
package com.quadania.xperia.home.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.quadania.preferences.AppEntry;
import com.quadania.preferences.AppEntryAdapter;

import java.util.Collections;

final class LoadAppsTask extends AsyncTask {
	final HiddenApps owner;
	private final Context context;

	public LoadAppsTask(HiddenApps owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

    @Override
    protected final Object doInBackground(Object... params) {

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
	    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PackageManager packageManager = owner.getPackageManager();
		owner.resolvedActivities = packageManager.queryIntentActivities(mainIntent, 0);
		AppLabelComparator comparator = new AppLabelComparator(owner, packageManager);
		// Sorting before the entries are built keeps appEntries, the adapter rows and
		// resolvedActivities in one label order.
		Collections.sort(owner.resolvedActivities, comparator);
		owner.appEntries = new AppEntry[owner.resolvedActivities.size()];
		owner.entryAdapter = new AppEntryAdapter(context);
		for (int i = 0; i < owner.resolvedActivities.size(); i++) {
			String className = ((ResolveInfo)owner.resolvedActivities.get(i)).activityInfo.name;
			// Whole '|'-separated names only, so a class name that prefixes another does not match
			boolean visible = ("|" + owner.savedHiddenList + "|").contains("|" + className + "|");
			String label = ((ResolveInfo)owner.resolvedActivities.get(i)).loadLabel(packageManager).toString();
			Drawable icon = ((ResolveInfo)owner.resolvedActivities.get(i)).loadIcon(packageManager);
			owner.appEntries[i] = new AppEntry(label, visible, className, icon);
			owner.entryAdapter.addEntry(owner.appEntries[i]);
		}
		return null;
	}

	@Override
    protected final void onPostExecute(Object result) {
		owner.progressBar.setVisibility(View.INVISIBLE);
		owner.setListAdapter(owner.entryAdapter);
		owner.saveButton.setOnClickListener(new SaveClickListener(owner));
		owner.saveButton.setVisibility(View.VISIBLE);
	}
}
