/*
 * Releases one app widget id through the manager's host off the main thread;
 * WidgetManager.deleteWidget and AllocateWidgetTask's failure path both queue it.
 */
package com.sonyericsson.home.widget;

import android.os.AsyncTask;

/**
 * Deletes a previously allocated app widget id.
 */
final class DeleteWidgetTask
extends AsyncTask<Object, Integer, Void> {

    final WidgetManager manager;
    final int widgetId;

    public DeleteWidgetTask(WidgetManager manager, int widgetId) {
        super();
        this.manager = manager;
        this.widgetId = widgetId;
    }

    @Override
    protected Void doInBackground(Object... args) {
        manager.host.deleteAppWidgetId(widgetId);
        return null;
    }
}
