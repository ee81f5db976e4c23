/*
 * An AsyncTask that builds the sorted widget and category lists in the background and then adds
 * them to the AddWidgetView. Entries come from advanced-widget packages that share the home
 * application's user id, and from every installed app widget provider. On the UI thread,
 * onPostExecute merges the two sorted lists by label, places each category among the widgets, and
 * then requests focus for the view. Cancelling the task makes loadWidgets return null, and the
 * view is then left unchanged.
 */
package com.velnenor.home.homeadd;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper task to load widgets.
 */
final class WidgetLoadTask extends AsyncTask {
    final AddWidgetView view;
    final AddWidgetActivity activity;

    /**
     * Constructor.
     * @param add the activity.
     * @param aView the view.
     */
    WidgetLoadTask(AddWidgetActivity add, AddWidgetView aView) {
        this.activity = add;
        view = aView;
    }

    private Pair loadWidgets() {
        final PackageManager manager = activity.getPackageManager();
        final ArrayList w = new ArrayList();
        final Map categories = new HashMap();
        String[] packages = null;
        try {
            // Finds the packages that run under the same Linux user id as the home application;
            // getPackagesForUid lists every package sharing that id.
            ApplicationInfo xHome = manager.getApplicationInfo(
                    "com.sonyericsson.xhome", 0);
            packages = manager.getPackagesForUid(xHome.uid);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AddWidgetActivity", "Unable to find home application");
            packages = null;
        }

        if (packages != null) {
            for (String pack : packages) {
                // Cancellation is checked for each package and each provider so that a cancelled
                // load stops early.
                if (isCancelled()) {
                    return null;
                }
                if (pack.startsWith("com.sonyericsson.advancedwidget.")
                        || pack.startsWith("com.velnenor.advancedwidget.")) {
                    addAdvancedWidgets(manager, w, categories, pack);
                }
            }
        }

        final List<AppWidgetProviderInfo> widgets = AppWidgetManager.getInstance(activity.context)
                .getInstalledProviders();
        for (AppWidgetProviderInfo provider : widgets) {
            if (isCancelled()) {
                return null;
            }
            boolean categorized = false;
            ComponentName cn = provider.provider;
            // Only providers from these package prefixes are offered to addToCategory; a provider
            // that is not placed in a category becomes a plain type-1 widget entry.
            if (cn.getPackageName().startsWith("com.sonyericsson.")
                    || cn.getPackageName().startsWith("com.velnenor.")) {
                try {
                    ActivityInfo act = manager.getReceiverInfo(cn,
                            PackageManager.GET_META_DATA);
                    categorized = AddWidgetActivity.addToCategory(act, categories, manager);
                } catch (PackageManager.NameNotFoundException e) {
                    categorized = false;
                }
            }
            if (!categorized) {
                WidgetItemInfo item = new WidgetItemInfo(1, provider);
                // computeSpan returns null until the cell size has been set, and the span fields
                // then stay 0.
                int[] span = WidgetItemInfo.computeSpan(activity.context, provider);
                if (span != null) {
                    item.spanX = span[0];
                    item.spanY = span[1];
                }
                w.add(item);
            }
        }
        // Both lists are sorted here because the merge in onPostExecute depends on the ordering.
        Collections.sort(w, new WidgetLabelComparator(this));
        ArrayList c = new ArrayList(categories.values());
        Collections.sort(c, new CategoryNameComparator(this));
        return new Pair(w, c);
    }

    /**
     * Adds entries for one advanced-widget package. Activities with framework version 3.0 or newer
     * are added one by one. If no activity was added or rejected, the whole package gets one
     * type-3 entry instead.
     */
    private void addAdvancedWidgets(PackageManager manager, ArrayList w,
                                    Map categories, String packName) {
        try {
            boolean hasActivity = true;
            PackageInfo info = manager.getPackageInfo(packName,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            if (info.applicationInfo != null && info.applicationInfo.enabled) {
                if (info.activities != null) {
                    for (ActivityInfo act : info.activities) {
                        if (act.metaData != null) {
                            // Bundle.getFloat returns 0 when the key is missing, so such an
                            // activity never reaches the 3.0 branch.
                            float v = act.metaData.getFloat("com.sonyericsson.advwidget.frameworkversion");
                            // An activity whose configuration is not available blocks the
                            // package-level entry and adds nothing itself.
                            if (!activity.isConfigAvailable(act)) {
                                hasActivity = false;
                            } else if (3.0f <= v) {
                                AddWidgetActivity.addAdvWidget(act, manager, categories, w);
                                hasActivity = false;
                            }
                        }
                    }
                }
                if (hasActivity) {
                    AdvWidgetProviderInfo pi = new AdvWidgetProviderInfo();
                    pi.provider = new ComponentName(info.packageName, "");
                    // The item is added before the icon and label are set; it holds the same pi
                    // object, so it still sees those values.
                    WidgetItemInfo item = new WidgetItemInfo(3, pi);
                    w.add(item);
                    pi.icon = info.applicationInfo.icon;
                    pi.label = manager.getApplicationLabel(info.applicationInfo).toString();
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AddWidgetActivity", "Unable to find " + packName + " package");
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadWidgets();
    }

    @Override
    protected final void onPostExecute(Object widgets) {
        Pair pair = (Pair) widgets;
        // A null result means the load was cancelled.
        if (pair != null) {
            int numWidgets = ((ArrayList) pair.first).size();
            int offset = 0;
            for (CategoryInfo c : (ArrayList<CategoryInfo>) pair.second) {
                // offset marks the first widget not yet added. For each category, widgets whose
                // label is not greater than the title go in first. With widgets Alarm, Clock,
                // Weather and the category Games, the order is Alarm, Clock, Games, Weather.
                for (int j = offset; j < numWidgets; j++) {
                    WidgetItemInfo w = (WidgetItemInfo) ((ArrayList) pair.first).get(j);
                    // A category with a null title never breaks the loop, so every remaining
                    // widget is added before it.
                    if (c.getTitle() != null && w.providerInfo.label.compareTo(c.getTitle()) > 0) {
                        break;
                    }
                    offset = j + 1;
                    view.addWidget(w);
                }
                view.addCategory(c);
            }

            // Widgets whose labels sort after the last category title are added at the end.
            for (int j = offset; j < numWidgets; j++) {
                WidgetItemInfo w = (WidgetItemInfo) ((ArrayList) pair.first).get(j);
                view.addWidget(w);
            }
            view.requestFocus();
        }
    }
}
