/*
 * Updates the summary of a list preference as it changes, for keys that have a text in
 * owner.summaryBases; other preferences pass through unchanged.
 */
package com.quadania.xperia.home.preferences;

import android.preference.ListPreference;
import android.preference.Preference;

final class PreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final Preferences owner;
	
	PreferenceChangeListener(Preferences preferences) {
		this.owner = preferences;
	}

	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
        String summaryBase = (String) owner.summaryBases.get(preference.getKey());
        if (summaryBase != null) {
            // The new value is a numeric string offset by one into the entries, so "0" shows
            // entries[1] after the base text; a non-numeric value throws NumberFormatException.
            int valueIndex = Integer.parseInt((String) newValue) + 1;
            String value = (String) ((ListPreference) preference).getEntries()[valueIndex];
            preference.setSummary(new StringBuilder(String.valueOf(summaryBase)).append(value).toString());
        }
		// Returning true lets the new value be stored.
		return true;
	}

}
