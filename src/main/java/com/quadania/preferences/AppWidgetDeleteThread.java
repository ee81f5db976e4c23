/*
 * Thread that hands one widget id back to the home activity's widget registry; run does nothing
 * when there is no home activity or registry, and the id is then left allocated.
 */
package com.quadania.preferences;

/**
 * Gives an allocated but unused widget id back to the home activity's widget host, off the UI
 * thread. Used when the bind-permission dialog (request 1338) is cancelled, and when the system
 * widget picker (request 1339) was cancelled or led to an advanced-widget package instead.
 */
final class AppWidgetDeleteThread extends Thread {
	private final int appWidgetId;

	AppWidgetDeleteThread(String name, int appWidgetId) {
		super(name);
		this.appWidgetId = appWidgetId;
	}

	@Override
	public void run() {
		if (HomeScreenSettings.homeActivity != null && HomeScreenSettings.homeActivity.widgetRegistry != null) {
			HomeScreenSettings.homeActivity.widgetRegistry.deleteAppWidgetId(appWidgetId);
		}
	}
}
