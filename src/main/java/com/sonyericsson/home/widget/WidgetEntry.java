package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidgetProxy;

/**
 * An entry in the AdvWidgetManager, i.e. a widget that is currently being managed by the
 * AdvWidgetManager class.
 */
public final class WidgetEntry {
    /**
     * The label of the widget.
     */
    public String name;

    /**
     * Non-null in every entry stored by AdvWidgetManager or WidgetLoadTask.
     */
    AdvWidgetProxy widget;
    /**
     * The view of the widget. Null if no view has been created for the widget.
     */
    public View view;
    /**
     * For these widgets, minWidth and minHeight hold the metadata span read by getSpanXY.
     */
    AppWidgetProviderInfo providerInfo;
}
