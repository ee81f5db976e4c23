/*
 * Holds one row's label, class name and icon, fixed at construction, plus the single mutable
 * field, checked, which AppEntryAdapter flips on each tap of the row.
 */
package com.quadania.preferences;

import android.graphics.drawable.Drawable;

/**
 * One launchable activity in the hidden-apps list. Checked means hidden.
 */
public final class AppEntry {
	private final String label;
	private final String className;
	private final Drawable icon;
	private boolean checked;

	public AppEntry(String label, boolean checked, String className, Drawable icon) {
		this.label = label;
		this.checked = checked;
		this.className = className;
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public String getClassName() {
		return className;
	}

	public Drawable getIcon() {
		return icon;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
