/*
 * Runs the activity's pending widget update when posted, doing nothing while the activity has no
 * widget manager.
 */
package com.sonyericsson.home;

final class PendingUpdateRunnable implements Runnable {
	final HomeActivity activity;

	PendingUpdateRunnable(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if(activity.widgetManager != null) {
			activity.widgetManager.runPendingUpdate();
		}
	}
}
