/*
 * Sorts ShortcutPicker's shortcut candidates by their loaded labels with the default-locale
 * Collator, giving locale-aware alphabetical order.
 */
package com.quadania.preferences;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

final class ShortcutLabelComparator implements Comparator {
	final ShortcutPicker owner;
	private final Collator collator;
	private PackageManager packageManager;

	public ShortcutLabelComparator(ShortcutPicker paramPreferences, PackageManager paramPackageManager) {
		owner = paramPreferences;
		collator = Collator.getInstance();
		packageManager = paramPackageManager;
	}

	/**
	 * Both arguments must be non-null ResolveInfo, so sorting has to happen before ShortcutPicker
	 * inserts its null placeholder.
	 */
	public final int compare(Object paramObject1, Object paramObject2) {
		return collator.compare(((ResolveInfo)paramObject1).loadLabel(packageManager).toString(), ((ResolveInfo)paramObject2).loadLabel(packageManager).toString());
	}
}
