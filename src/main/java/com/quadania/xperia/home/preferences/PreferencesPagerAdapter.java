/*
 * Supplies the pages of the preferences pager: eight PreferenceScreenFragments, each built from
 * one preferences XML, with titles read from string resources in the same order.
 */
package com.quadania.xperia.home.preferences;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quadania.preferences.PreferenceScreenFragment;
import com.sonyericsson.xhome.R;

public final class PreferencesPagerAdapter extends FragmentPagerAdapter {
	String[] titles;
	/**
	 * Built once per adapter and handed back by getItem each time; the pager asks getItem only for
	 * pages its FragmentManager does not already hold.
	 */
	PreferenceScreenFragment[] pages = { new PreferenceScreenFragment(R.xml.preferences_t1_home), new PreferenceScreenFragment(R.xml.preferences_t1_dock), new PreferenceScreenFragment(R.xml.preferences_t2_apptray),
			new PreferenceScreenFragment(R.xml.preferences_t4_gestures), new PreferenceScreenFragment(R.xml.preferences_t4_general), new PreferenceScreenFragment(R.xml.preferences_t4_appearance),
            new PreferenceScreenFragment(R.xml.preferences_t5_backup), new PreferenceScreenFragment(R.xml.preferences_t5_xperia)};

    final Preferences preferences;

	public PreferencesPagerAdapter(Preferences preferences, FragmentManager fm) {
		super(fm);
        this.preferences = preferences;
        // Must match pages one for one, because getPageTitle(n) names pages[n] and a shorter array
        // would fail for the last pages.
        this.titles = new String[] { preferences.getString(R.string.preferences_tabtitle_t1),
                preferences.getString(R.string.preferences_tabtitle_t1_2),
                preferences.getString(R.string.preferences_tabtitle_t2),
                preferences.getString(R.string.preferences_text_t4_category_2),
                preferences.getString(R.string.preferences_tabtitle_t4),
                preferences.getString(R.string.preferences_text_t1_category_4),
                preferences.getString(R.string.preferences_text_t5_category_1),
                preferences.getString(R.string.home_application_name_txt)
        };
	}

	@Override
	public final Fragment getItem(int position) {
		return pages[position];
	}

	@Override
	public final int getCount() {
		return pages.length;
	}

    @Override
    public final CharSequence getPageTitle(int position) {
        // Uppercased in the default locale.
        return titles[position].toUpperCase();
    }
}
