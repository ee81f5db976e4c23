package com.sonyericsson.home.iconcache;

import android.graphics.drawable.Drawable;

/**
 * Holds information about an icon and its associated label.
 */
public final class IconEntry {
    /** The loaded icon drawable. */
    public Drawable icon;
    /** The label of the icon, if provided. Can be empty. */
    public CharSequence label;
    /** The badge text to display, if provided. */
    public String badgeText;
}
