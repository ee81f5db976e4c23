/*
 * Runs the wallpaper sweep off the main thread. onPreExecute sets the shared
 * HomeScreenSettings.wallpaperLocked flag, and doInBackground moves the horizontal offset in STEPS
 * equal steps with a pause of STEP_MILLIS after each. onPostExecute or onCancelled clears the flag
 * again, so the lock is released whichever way the task ends.
 */
package com.quadania.preferences;

import android.app.WallpaperManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * Sweeps the wallpaper across when the desktop wraps around in infinite scroll: from the first
 * to the last pane (wallpaper mode 1, toFirst false, offset 0 to 1) or from the last to the
 * first (mode 2, toFirst true, offset 1 to 0). While it runs the wallpaper is locked, so the
 * scroll callbacks do not fight the sweep.
 */
final class WallpaperScrollTask extends AsyncTask<Void, Void, Void> {
	/**
	 * 20 steps of 15 ms make the whole sweep last about 300 ms.
	 */
	private static final int STEPS = 20;
	private static final long STEP_MILLIS = 15L;

	private final boolean toFirst;
	private final WallpaperManager wallpaperManager;
	private final IBinder windowToken;

	WallpaperScrollTask(boolean toFirst, WallpaperManager wallpaperManager, IBinder windowToken) {
		this.toFirst = toFirst;
		this.wallpaperManager = wallpaperManager;
		this.windowToken = windowToken;
	}

	@Override
	protected void onPreExecute() {
		HomeScreenSettings.wallpaperLocked = true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		float from = toFirst ? 1.0f : 0.0f;
		float to = toFirst ? 0.0f : 1.0f;
		try {
			for (int i = 1; i <= STEPS; i++) {
				// With toFirst false, step 1 gives 0.05, step 10 gives 0.5 and step 20 exactly
				// 1.0; the vertical offset stays 0.
				float offset = from + (to - from) * i / STEPS;
				wallpaperManager.setWallpaperOffsets(windowToken, offset, 0);
				SystemClock.sleep(STEP_MILLIS);
			}
		} catch (IllegalArgumentException e) {
			// The window went away while sweeping.
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		HomeScreenSettings.wallpaperLocked = false;
	}

	@Override
	protected void onCancelled() {
		HomeScreenSettings.wallpaperLocked = false;
	}
}
