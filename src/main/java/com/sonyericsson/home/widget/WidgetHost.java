package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * Extends AppWidgetHost to generate custom error views.
 */
public final class WidgetHost
extends AppWidgetHost {

    /**
     * @param context The application context.
     */
    public WidgetHost(Context context) {
        // Fixed host id. Widget ids allocated through this host belong to it, so the value must
        // stay the same for earlier ids to keep working.
        super(context, 171808569);
    }

    /**
     * Public interface to AppWidgetHost.clearViews().
     */
    public final void clearAllViews() {
        super.clearViews();
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
            AppWidgetProviderInfo appWidget) {
        // Every widget view hands focus searches to its parent and uses the custom error layout.
        return new HomeAppWidgetHostView(context);
    }
}
