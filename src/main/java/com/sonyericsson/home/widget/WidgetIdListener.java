package com.sonyericsson.home.widget;

/**
 * Callback for the allocateWidget in WidgetManager.
 */
public interface WidgetIdListener {

    /**
     * @param appWidgetId The allocated widget id, or 0 if the allocation failed.
     */
    void onWidgetRemoved(int appWidgetId);
}
