/*
 * Fragment whose view is a ListView bound to a PreferenceScreen that is inflated anew in every
 * onCreateView. The screen is passed to the hosting PageSwitcher before the list is returned.
 * getPreferenceScreen returns null until the first view is created.
 */
package com.quadania.preferences;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * One page of the settings pager: inflates a PreferenceScreen XML into a list and hands the
 * screen to the hosting activity (a PageSwitcher), which wires its listeners and summaries. The
 * support library has no preference fragment, so the screen is inflated with a PreferenceManager
 * of its own on the launcher's preferences file and bound to a ListView.
 * The XML id travels in the arguments, so the fragment manager can re-create the page through
 * the no-argument constructor.
 */
public class PreferenceScreenFragment extends Fragment {
	private static final String ARG_XML_RES_ID = "xmlResId";
	/**
	 * First request code that the page's PreferenceManager hands out to preferences that start
	 * activities for a result.
	 */
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceScreen preferenceScreen;

	public PreferenceScreenFragment() {
	}

	public PreferenceScreenFragment(int xmlResId) {
		Bundle args = new Bundle();
		args.putInt(ARG_XML_RES_ID, xmlResId);
		setArguments(args);
	}

	public PreferenceScreen getPreferenceScreen() {
		return preferenceScreen;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int xmlResId = getArguments().getInt(ARG_XML_RES_ID);
		PreferenceManager preferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
		// Must name the same file that SettingsBackup uses, or the page would edit a different set
		// of values.
		preferenceManager.setSharedPreferencesName("com.sonyericsson.xhome_preferences");
		preferenceScreen = preferenceManager.inflateFromResource(getActivity(), xmlResId, null);
		ListView list = new ListView(getActivity());
		preferenceScreen.bind(list);
		((PageSwitcher) getActivity()).populateScreen(preferenceScreen, xmlResId);
		return list;
	}
}
