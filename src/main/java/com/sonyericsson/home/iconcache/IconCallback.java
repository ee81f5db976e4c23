package com.sonyericsson.home.iconcache;

import android.graphics.drawable.Drawable;

import com.sonyericsson.home.data.Info;

/**
 * Interface for receiving icon load callbacks.
 */
public interface IconCallback {
    /**
     * Called whenever an icon was loaded.
     * @param info The item for which the icon was loaded
     * @param icon The icon retrieved from the load task
     * @param label The icon label, if provided
     * @param badgeText The badge text
     */
    void onIconLoaded(Info info, Drawable icon, CharSequence label, String badgeText);
}
