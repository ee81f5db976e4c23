/*
 * Orders ShortcutPreferenceHandler's candidate list by each ResolveInfo's label, compared with the
 * default-locale Collator so accents and case follow language rules.
 */
package com.quadania.preferences;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

final class ShortcutPreferenceComparator implements Comparator {
	final ShortcutPreferenceHandler owner;
	private final Collator collator;
	private PackageManager packageManager;

	public ShortcutPreferenceComparator(ShortcutPreferenceHandler paramPreferences, PackageManager paramPackageManager) {
		owner = paramPreferences;
		collator = Collator.getInstance();
		packageManager = paramPackageManager;
	}

	/**
	 * Labels are loaded again for each comparison, so sorting n entries loads about n log n pairs
	 * of labels.
	 */
	public final int compare(Object paramObject1, Object paramObject2) {
		return collator.compare(((ResolveInfo)paramObject1).loadLabel(packageManager).toString(), ((ResolveInfo)paramObject2).loadLabel(packageManager).toString());
	}
}
