/*
 * Links the action-bar navigation list to the preferences pager: choosing item n scrolls viewPager
 * to page n with animation and reports the event as handled.
 */
package com.quadania.xperia.home.preferences;

import android.app.ActionBar;

final class NavigationListener implements ActionBar.OnNavigationListener {
	final Preferences owner;

	NavigationListener(Preferences preferences) {
		this.owner = preferences;
	}

	@Override
	public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
		owner.viewPager.setCurrentItem(itemPosition, true);
		return true;
	}
}
