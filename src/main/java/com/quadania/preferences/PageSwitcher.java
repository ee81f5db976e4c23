/*
 * Callback contract between the settings pages and the activity that hosts them.
 */
package com.quadania.preferences;

import android.preference.PreferenceScreen;

/**
 * Implemented by the activity that hosts PreferenceScreenFragment pages. Each page hands its
 * freshly inflated screen back, together with the XML it came from, so the activity can bind
 * listeners and summaries for that page.
 */
public interface PageSwitcher {

	/**
	 * Called on each creation of a page's view, after the screen has been bound to its list.
	 */
	void populateScreen(PreferenceScreen screen, int xmlResId);
}
