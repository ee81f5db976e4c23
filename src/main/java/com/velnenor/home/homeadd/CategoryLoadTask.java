/*
 * Loads widget entries in two AsyncTask phases. doInBackground resolves each ComponentName into a
 * WidgetItemInfo, either from activity metadata for the two advanced-widget package prefixes or by
 * matching AppWidgetManager's installed providers, then sorts the list by priority. onPostExecute
 * runs on the main thread and either finishes the activity when nothing was found or hands each
 * entry to the activity's widgetView. The task reads the activity's context, tag, intent and
 * widgetView directly, so these must be set before execute.
 */
package com.velnenor.home.homeadd;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Resolves the given ComponentNames into WidgetItemInfo off the main thread, then adds them to the
 * activity's widget view in priority order.
 */
final class CategoryLoadTask extends AsyncTask {
    /**
     * Used by both phases: the background phase takes its context and tag, the main-thread phase
     * its widgetView and result.
     */
    final CategoryActivity activity;

    CategoryLoadTask(CategoryActivity activity) {
        this.activity = activity;
    }

    private ArrayList loadWidgets(Object[] objects) {
        PackageManager pm = this.activity.context.getPackageManager();
        AppWidgetManager manager = AppWidgetManager.getInstance(this.activity.context);
        ArrayList widgets = new ArrayList();
        // Each component is resolved on its own, so an unmatched or failing component never stops
        // the others.
        for (Object obj : objects) {
            // A null result makes onPostExecute add nothing and not finish the activity.
            if (isCancelled()) {
                return null;
            }
            ComponentName cn = (ComponentName) obj;
            try {
                AppWidgetProviderInfo providerInfo = null;
                ActivityInfo activityInfo = null;
                int spanX = 0;
                int spanY = 0;
                // Type 2 is kept for advanced-widget packages; standard providers become type 1.
                int widgetType = 2;
                String packageName = cn.getPackageName();
                // These packages are described from activity metadata rather than
                // AppWidgetManager.
                if (packageName.startsWith("com.sonyericsson.advancedwidget.") || packageName.startsWith("com.velnenor.advancedwidget.")) {
                    // Throws NameNotFoundException for an unknown component; the catch below logs
                    // it and skips only that item.
                    activityInfo = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
                    AdvWidgetProviderInfo advProviderInfo = new AdvWidgetProviderInfo();
                    advProviderInfo.previewImage = activityInfo.icon;
                    CharSequence label = activityInfo.loadLabel(pm);
                    if (label != null) {
                        advProviderInfo.label = label.toString();
                    }
                    advProviderInfo.provider = cn;
                    providerInfo = advProviderInfo;
                    Bundle extras = activityInfo.metaData;
                    if (extras != null) {
                        // Spans default to -1 when a key is missing. With no metadata at all they
                        // stay 0.
                        int spanX2 = extras.getInt("com.sonyericsson.advwidget.defaultspanx", -1);
                        int spanY2 = extras.getInt("com.sonyericsson.advwidget.defaultspany", -1);
                        spanX = spanX2;
                        spanY = spanY2;
                    }
                } else {
                    // A component not among installed providers yields no item and no log.
                    Iterator it = manager.getInstalledProviders().iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        }
                        // The provider list is fetched again for every component, and the first
                        // provider whose ComponentName equals cn is taken.
                        AppWidgetProviderInfo awi = (AppWidgetProviderInfo) it.next();
                        if (awi.provider.equals(cn)) {
                            providerInfo = awi;
                            // This can still throw after providerInfo was set; the catch then
                            // skips the item, so nothing half-built is added.
                            activityInfo = pm.getReceiverInfo(cn, PackageManager.GET_META_DATA);
                            widgetType = 1;
                            // A null span leaves spanX and spanY at 0.
                            int[] span = WidgetItemInfo.computeSpan(this.activity.context, awi);
                            if (span != null) {
                                spanX = span[0];
                                spanY = span[1];
                            }
                            break;
                        }
                    }
                }
                if (providerInfo != null) {
                    WidgetItemInfo widgetInfo = new WidgetItemInfo(widgetType, providerInfo);
                    if (activityInfo != null && activityInfo.metaData != null) {
                        // Priority defaults to 50 when the key is absent. Without metadata,
                        // WidgetItemInfo's own value stays.
                        widgetInfo.priority = activityInfo.metaData.getInt("com.sonyericsson.widget.category.order", 50);
                    }
                    // Spans are written after construction, so the values from this method always
                    // win, including 0 or -1.
                    widgetInfo.spanX = spanX;
                    widgetInfo.spanY = spanY;
                    widgets.add(widgetInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(this.activity.tag, "Cannot get activity for " + cn.getClassName());
            }
        }
        // The sort is stable, so widgets of equal priority keep their input order.
        Collections.sort(widgets, new OrderComparator(this));
        return widgets;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] objArr) {
        // Each element must be a ComponentName: loadWidgets casts without a check, and only
        // NameNotFoundException is caught.
        return loadWidgets(objArr);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        ArrayList widgets = (ArrayList) obj;
        if (widgets != null) {
            // An empty list finishes the activity with result 0 and its original intent.
            if (widgets.size() == 0) {
                Log.w(this.activity.tag, "No widgets found, finishing");
                // Result code 0 is Activity.RESULT_CANCELED.
                this.activity.setResult(0, this.activity.getIntent());
                this.activity.finish();
            } else {
                Iterator it = widgets.iterator();
                while (it.hasNext()) {
                    // Entries are added in sorted order, so the view receives them by priority;
                    // focus is requested once, after the last one.
                    this.activity.widgetView.addWidget((WidgetItemInfo) it.next());
                }
                this.activity.widgetView.requestFocus();
            }
        }
    }
}
