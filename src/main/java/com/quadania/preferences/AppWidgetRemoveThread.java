package com.quadania.preferences;

/**
 * Frees the widget id allocated for the system widget picker (request 1339) when the pick was
 * cancelled or led to an advanced-widget package instead of a widget.
 */
final class AppWidgetRemoveThread extends Thread {
	private final int appWidgetId;

	AppWidgetRemoveThread(String name, int appWidgetId) {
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
