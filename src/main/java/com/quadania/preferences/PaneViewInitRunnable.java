/*
 * Sets the infinite-scroll mode of one pane from a setting chosen by comparing the pane with
 * HomeScreenSettings.desktopPane and appTrayView.
 */
package com.quadania.preferences;

import com.sonyericsson.paneview.PaneView;

/**
 * Runs once, on the first horizontal drag of a pane after start. The pane may have been built
 * before the settings were read, so its scroll behaviour is brought in line with them here:
 * the app-tray pane follows apptrayInfiniteScroll and the desktop pane desktopInfiniteScroll.
 */
final class PaneViewInitRunnable implements Runnable {
	private final PaneView pane;

	PaneViewInitRunnable(PaneView pane) {
		this.pane = pane;
	}

	@Override
	public final void run() {
		if (pane == null) {
			return;
		}
		// Comparison by identity; a null pane, or any other pane, is left unchanged.
		if (pane == HomeScreenSettings.desktopPane) {
			pane.setInfiniteScroll(HomeScreenSettings.isAppTrayInfiniteScroll());
		} else if (pane == HomeScreenSettings.appTrayView) {
			pane.setInfiniteScroll(HomeScreenSettings.isDesktopInfiniteScroll());
		}
	}
}
