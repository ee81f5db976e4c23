/*
 * Orders ResolveInfo entries by their loaded labels with the default-locale Collator, so sorting
 * follows language rules rather than raw character codes.
 */
package com.quadania.preferences;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.text.Collator;
import java.util.Comparator;

final class AppLabelComparator implements Comparator {
	final ShortcutPickerDialog picker;
	private PackageManager packageManager;
	private final Collator collator;
	
	public AppLabelComparator (ShortcutPickerDialog parent, PackageManager pm) {
		picker = parent;
		collator = Collator.getInstance();
		packageManager = pm;
	}
	
	/**
	 * Labels are reloaded on every comparison, and both arguments must be ResolveInfo or the casts
	 * throw.
	 */
	public final int compare (Object arg1, Object arg2) {
		return collator.compare (((ResolveInfo) arg1).loadLabel(packageManager).toString(), ((ResolveInfo) arg2).loadLabel(packageManager).toString());
	}
}
