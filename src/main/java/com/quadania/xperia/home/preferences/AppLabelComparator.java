/*
 * Orders launcher ResolveInfo entries by their displayed labels using the default locale's
 * Collator, so sorting follows local alphabet rules rather than raw character codes. LoadAppsTask
 * uses it to sort the app list, and labels are loaded afresh on every comparison.
 */
package com.quadania.xperia.home.preferences;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

final class AppLabelComparator implements Comparator {
	private final Collator collator;
	private PackageManager packageManager;
	final HiddenApps owner;

	public AppLabelComparator(HiddenApps owner, PackageManager pm) {
		this.owner = owner;
		collator = Collator.getInstance();
		this.packageManager = pm;
	}

	@Override
	public int compare(Object first, Object second) {
		ResolveInfo applicationInfo0 = (ResolveInfo)first;
		ResolveInfo applicationInfo1 = (ResolveInfo)second;
		return collator.compare(applicationInfo0.loadLabel(packageManager).toString(), applicationInfo1.loadLabel(packageManager).toString());
	}
}
