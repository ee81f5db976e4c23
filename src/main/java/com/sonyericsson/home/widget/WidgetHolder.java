package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.view.View;

/**
 * Holder class for widget related information.
 */
final class WidgetHolder {

    /**
     * The widget's view.
     */
    View hostView;

    /**
     * The widget's provider info.
     */
    AppWidgetProviderInfo providerInfo;

}
