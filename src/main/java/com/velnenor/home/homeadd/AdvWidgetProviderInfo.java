package com.velnenor.home.homeadd;

import android.appwidget.AppWidgetProviderInfo;

/**
 * More information about widget.
 */
public class AdvWidgetProviderInfo extends AppWidgetProviderInfo {
}
