/*
 * Allocates an app widget id through the manager's host on a worker thread and binds it to the
 * component. onPostExecute then runs on the main thread. If binding failed, it queues a
 * DeleteWidgetTask. It then reports either the id or 0 to the listener.
 */
package com.sonyericsson.home.widget;

import android.content.ComponentName;
import android.os.AsyncTask;

import com.quadania.preferences.HomeScreenSettings;

/**
 * Allocates and binds a new app widget id, deletes it again if binding
 * fails, and signals the resulting id to the listener in the main thread.
 */
final class AllocateWidgetTask
extends AsyncTask<Object, Integer, Void> {

    final WidgetManager manager;
    private final WidgetIdListener listener;
    private final ComponentName componentName;
    private int widgetId = 0;
    private boolean failed;

    public AllocateWidgetTask(WidgetManager manager, String widgetName, String packageName,
            WidgetIdListener listener) {
        super();
        this.manager = manager;
        componentName = new ComponentName(packageName, widgetName);
        this.listener = listener;
    }

    private Void allocate() {
        try {
            widgetId = manager.host.allocateAppWidgetId();
            HomeScreenSettings.bindWidgetId(manager.appWidgetManager, widgetId, componentName);
        } catch (RuntimeException e) {
            // A throw from allocateAppWidgetId leaves widgetId at 0, so nothing needs deleting;
            // only a bind failure after allocation sets failed.
            if (widgetId != 0) {
                failed = true;
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Object... args) {
        return allocate();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (failed) {
            new DeleteWidgetTask(manager, widgetId).execute();
            // Reset so the listener receives 0, as WidgetIdListener documents for a failed
            // allocation.
            widgetId = 0;
        }
        if (listener != null) {
            listener.onWidgetRemoved(widgetId);
        }
    }
}
