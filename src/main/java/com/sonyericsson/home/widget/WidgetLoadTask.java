/*
 * Loads an advanced widget's class, label and provider info on a worker thread. On the main thread
 * it then creates and initializes the proxy, builds its view and stores a WidgetEntry in the
 * manager's entries map. AdvWidgetManager.bindWidget starts it. onPreExecute registers it in the
 * manager's loadTasks so destroyAll can cancel it, and both onPostExecute and onCancelled
 * unregister it. The fields carry results from doInBackground to onPostExecute.
 */
package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.sonyericsson.advancedwidget.framework.AdvWidgetProxy;
import com.sonyericsson.home.data.AdvWidgetInfo;

/**
 * Asynchronous task for loading a widget to memory.
 */
final class WidgetLoadTask
extends AsyncTask<Object, Integer, Object> {

    private AdvWidgetInfo mWidgetInfo = null;
    private Context mContext = null;
    private String mName = null;
    private AppWidgetProviderInfo mProviderInfo = null;
    final AdvWidgetManager manager;

    /**
     * Widget load task. Loads widget in background thread
     *
     * @param manager The owning widget manager.
     * @param widgetInfo Package info
     */
    public WidgetLoadTask(AdvWidgetManager manager, AdvWidgetInfo widgetInfo) {
        super();
        this.manager = manager;
        mWidgetInfo = widgetInfo;
    }

    private Class<?> loadClass() {
        Class<?> widgetClass = null;
        String packageName = mWidgetInfo.getPackageName();
        String className = mWidgetInfo.getClassName();

        // A null context leaves widgetClass null, which leads to the cancel below.
        mContext = AdvWidgetProxy.contextForPackage(manager.activity, packageName);
        if (mContext != null) {
            // Same default class name as AdvWidgetManager.getOrLoadEntry, so both loading paths
            // resolve the same widget.
            if (className == null || className.equals("")) {
                className = packageName + ".SemcWidget";
            }
            widgetClass = AdvWidgetProxy.loadWidgetClass(mContext, className);
        }

        PackageManager pm = manager.activity.getPackageManager();

        if (widgetClass != null) {
            mName = AdvWidgetManager.getWidgetLabel(pm, packageName, className);
            mProviderInfo = AdvWidgetManager.getProviderInfo(pm, packageName, className);
        }

        // getProviderInfo always returns an object, so this is null only when no widget class was
        // loaded; cancelling routes the task to onCancelled instead of onPostExecute.
        if (mProviderInfo == null) {
            cancel(true);
        }
        return widgetClass;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        return loadClass();
    }

    @Override
    protected void onCancelled(Object result) {
        super.onCancelled();
        mWidgetInfo = null;
        mContext = null;
        mName = null;
        mProviderInfo = null;
        manager.loadTasks.remove(this);
    }

    @Override
    protected void onPostExecute(Object result) {
        Class<?> widgetClass = (Class<?>) result;
        // Only add to entries if it's not already in there
        if (!manager.entries.containsKey(mWidgetInfo)) {
            WidgetEntry entry = null;
            AdvWidgetProxy proxy = null;
            if (widgetClass != null && mContext != null) {
                proxy = AdvWidgetProxy.createFromClass(widgetClass);

                // If initialize throws, the proxy is dropped and no entry is stored, so a later
                // getOrLoadEntry call loads the widget again synchronously.
                try {
                    proxy.initialize(mContext, manager.activity, manager.frameworkHost,
                            mWidgetInfo.getUuid());
                } catch (Exception e) {
                    Log.w("AdvWidgetManager", "Failed initiating widget");
                    proxy = null;
                }
            }

            entry = new WidgetEntry();
            if (proxy != null) {
                entry.widget = proxy;
                entry.name = mName;
                entry.providerInfo = mProviderInfo;
                // Creates and caches entry.view before the entry is put into entries; if
                // AdvWidgetRoot fails, the error layout becomes the view.
                manager.createWidgetView(entry, mWidgetInfo);

                manager.entries.put(mWidgetInfo, entry);
            }
            manager.loadTasks.remove(this);
        } else {
            manager.loadTasks.remove(this);
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        manager.loadTasks.add(this);
    }

}
