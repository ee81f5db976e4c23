package com.sonyericsson.home.widget;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.advancedwidget.framework.AdvWidgetHost;
import com.sonyericsson.advancedwidget.framework.AdvWidgetProxy;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.ViewRenderer;
import com.sonyericsson.xhome.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Manages a collection of widgets using the new widget specification framework.
 */
public final class AdvWidgetManager
implements ViewRenderer {

    /**
     * Shared fallback span of one cell each way. getSpanXY hands out clones so callers cannot
     * change it.
     */
    private static final int[] DEFAULT_SPAN = {1, 1};

    /**
     * Maps info entries to actual widgets.
     */
    public final HashMap<AdvWidgetInfo, WidgetEntry> entries;

    /**
     * Widgets whose configure() returned 0, keyed by their UUID until a result arrives.
     */
    private final HashMap<UUID, PendingWidget> pendingWidgets;

    AdvWidgetHost frameworkHost;
    final Activity activity;

    /**
     * Load tasks add themselves in onPreExecute and remove themselves when done or cancelled, so
     * destroyAll can cancel the ones still running.
     */
    ArrayList<WidgetLoadTask> loadTasks;

    private static final String TAG = "AdvWidgetManager";

    /**
     * Creates a new insance.
     * @param activity The activity we are operating in.
     * @param frameworkHost The widget host.
     */
    public AdvWidgetManager(Activity activity, AdvWidgetHost frameworkHost) {
        this.activity = activity;
        this.frameworkHost = frameworkHost;

        entries = new HashMap<AdvWidgetInfo, WidgetEntry>();
        pendingWidgets = new HashMap<UUID, PendingWidget>();
        loadTasks = new ArrayList<WidgetLoadTask>();
    }

    /**
     * @param entry The widget entry.
     * @param widgetInfo The infomation about the package containing the widget.
     * @return Returns a view containing the widget.
     */
    View createWidgetView(WidgetEntry entry, AdvWidgetInfo widgetInfo) {

        // AdvWidgetRoot throws NullPointerException when the widget has no content view.
        if (entry != null && entry.view == null) {
            try {
                entry.view = new AdvWidgetRoot(activity, entry.widget, entry.name);
            } catch (NullPointerException e) {
                Log.w(TAG, "Failed to create widget: " + widgetInfo.getPackageName());
            }
        }

        View view;
        // On failure the error layout is stored in the entry, so later calls return that same view
        // instead of retrying.
        boolean createError = entry == null || entry.view == null;
        if (createError) {
            view = LayoutInflater.from(activity).inflate(R.layout.widget_error, null);
            if (entry != null) {
                entry.view = view;
            }
        } else {
            view = entry.view;
        }

        return view;
    }

    private void setWidgetState(AdvWidgetInfo info, int resultCode) {
        WidgetEntry entry = entries.get(info);
        if (entry != null) {
            // An info with no loaded entry gets no notification.
            entry.widget.notifyConfigured(resultCode);
        }
    }

    /**
     * @param pm The package manager of the package where the widget is.
     * @param packageName Name of the package the widget belongs to.
     * @param widgetClass Name of the widget class.
     * @return Returns the label of the widget, if not found, null is returned.
     */
    protected static String getWidgetLabel(PackageManager pm, String packageName,
            String widgetClass) {
        String name = null;
        try {
            ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(
                    packageName, widgetClass), 0);
            name = activityInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed fetching widget activity info for " + widgetClass);
        }
        return name;
    }

    /**
     * @param packageName Name of the package of the widget.
     * @param pm The package mananger of the package of the widget.
     * @param widgetClass Name of the widget class.
     * @return The provider info for the widget.
     */
    static AppWidgetProviderInfo getProviderInfo(PackageManager pm, String packageName,
            String widgetClass) {
        if (pm == null || packageName == null) {
            throw new IllegalArgumentException();
        }

        // Never returns null. Without framework 3.0 metadata, or when the activity is not found,
        // this stays non-resizable with zero sizes.
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.resizeMode = AppWidgetProviderInfo.RESIZE_NONE;

        try {
            ActivityInfo activityInfo = pm.getActivityInfo(new ComponentName(
                    packageName, widgetClass), PackageManager.GET_META_DATA);
            if (activityInfo != null && activityInfo.metaData != null) {
                Bundle meta = activityInfo.metaData;
                // Bundle getters return 0 for missing keys, so a package without a version keeps
                // the defaults.
                float framework = meta.getFloat("com.sonyericsson.advwidget.frameworkversion");
                if (framework >= 3.0f) {
                    // These fields carry the default span from the metadata; getSpanXY reads them
                    // back as [x, y].
                    info.minWidth = meta.getInt("com.sonyericsson.advwidget.defaultspanx");
                    info.minHeight = meta.getInt("com.sonyericsson.advwidget.defaultspany");
                    String resizeMode = meta.getString("com.sonyericsson.advwidget.resizemode");
                    if (resizeMode != null) {
                        // Both words may appear, e.g. "horizontal|vertical" sets both flags.
                        if (resizeMode.contains("horizontal")) {
                            info.resizeMode |= AppWidgetProviderInfo.RESIZE_HORIZONTAL;
                        }
                        if (resizeMode.contains("vertical")) {
                            info.resizeMode |= AppWidgetProviderInfo.RESIZE_VERTICAL;
                        }
                    }
                    // Minimum resize sizes are only read for resizable widgets.
                    if (info.resizeMode != AppWidgetProviderInfo.RESIZE_NONE) {
                        info.minResizeWidth = meta.getInt("com.sonyericsson.advwidget.minresizewidth");
                        info.minResizeHeight = meta.getInt("com.sonyericsson.advwidget.minresizeheight");
                    }

                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Failed fetching widget activity info for " + widgetClass);
        }

        return info;
    }

    /**
     * Loads the widget with the specified info and caches the entry.
     *
     * If the entry was already loaded it is just returned, it may be null
     * in case the load failed.
     * @param widgetInfo The widget info.
     * @return The loaded entry.
     */
    private WidgetEntry getOrLoadEntry(AdvWidgetInfo widgetInfo) {
        // Cached entries, including those added by WidgetLoadTask, are returned without reloading.
        WidgetEntry entry = entries.get(widgetInfo);
        if (entry == null) {
            String packageName = widgetInfo.getPackageName();
            String widgetClass =  widgetInfo.getClassName();
            // An empty class name falls back to the package's .SemcWidget class, as in
            // WidgetLoadTask.
            if (widgetClass == null || widgetClass.equals("")) {
                widgetClass = packageName + ".SemcWidget";
            }

            AdvWidgetProxy widget = AdvWidgetProxy.create(activity,
                    frameworkHost, packageName, widgetClass, widgetInfo.getUuid());
            PackageManager pm = activity.getPackageManager();

            String name = null;
            AppWidgetProviderInfo providerInfo = null;
            if (widget != null) {
                name = getWidgetLabel(pm, packageName, widgetClass);
                providerInfo = getProviderInfo(pm, packageName, widgetClass);
            }

            // getProviderInfo never returns null, so an entry is cached exactly when the proxy was
            // created. Failures are not cached, and the next call tries again.
            if (providerInfo != null) {
                entry = new WidgetEntry();
                entry.widget = widget;
                entry.name = name;
                entry.providerInfo = providerInfo;
                entries.put(widgetInfo, entry);
            }
        }
        return entry;
    }

    /*
     * From ViewRenderer
     */
    @Override
    public final Bitmap render(final View view) {

        Bitmap snapshot = null;
        // Other views are not rendered, and the caller gets null.
        if (view instanceof AdvWidgetRoot) {
            snapshot = ((AdvWidgetRoot) view).getSnapshot();
        } else {
            ErrorLog.logError(TAG, "getSnapshot() on non AdvWidgetRoot view");
        }

        return snapshot;
    }

    public final AdvWidgetInfo addWidget(String packageName, WidgetFilter filter) {
        return addContainerWidget(packageName, null, filter);
    }

    public final AdvWidgetInfo addContainerWidget(String pkg, String clazz, WidgetFilter filter) {
        // A fresh UUID on each call, so every add loads a new widget instance.
        AdvWidgetInfo info = new AdvWidgetInfo(pkg, clazz, UUID.randomUUID());
        AdvWidgetInfo added = null;
        WidgetEntry entry = getOrLoadEntry(info);
        if (entry != null) {
            int error = entry.widget.configure(activity);
            // configure() results: -1 cancelled, 0 configuration pending, 1 configured. Any other
            // value drops the widget without notifying it. Only 1 returns the info.
            switch (error) {
            case -1:
                setWidgetState(info, -1);
                removeWidget(info);
                break;
            case 0:
                // The widget stays loaded in entries while pending; dispatch or
                // clearPending settles it.
                PendingWidget pendingWidget = new PendingWidget(info, filter);
                pendingWidgets.put(info.getUuid(), pendingWidget);
                break;
            case 1:
                setWidgetState(info, 1);
                added = info;
                break;
            default:
                removeWidget(info);
                break;
            }
        }
        return added;
    }

    public final void clearPending() {
        // removeWidget changes only entries, so this loop does not modify pendingWidgets while
        // iterating it. The map is cleared afterwards.
        for (PendingWidget pending : pendingWidgets.values()) {
            AdvWidgetInfo info = pending.info;
            setWidgetState(info, -1);
            removeWidget(info);
        }
        pendingWidgets.clear();
    }

    /**
     * @param widget The widget to remove.
     */
    public final void removeWidget(AdvWidgetInfo widget) {
        /*
         * Removes the widget and destroys it.
         */
        WidgetEntry entry = entries.get(widget);
        if (entry != null) {
            entry.widget.remove();
            entries.remove(widget);
        }
    }

    /**
     * @param guid The guid of the pending widget.
     * @param requestId The result of the pending configuration.
     */
    public final void dispatch(UUID guid, int requestId) {
        PendingWidget pending = pendingWidgets.get(guid);
        if (pending == null) {
            ErrorLog.logError(TAG, "Pending info not found for widget " + guid);
        } else {
            // Removed before acting, so a second result for the same UUID only logs an error.
            pendingWidgets.remove(guid);

            int error = requestId;
            // A success is downgraded to -1 when the filter rejects the widget. The filter is
            // asked only on success.
            boolean allowWidget = error != 1
                    || pending.callback.matches(pending.info);
            if (!allowWidget) {
                error = -1;
            }

            switch (error) {
            case 1:
                setWidgetState(pending.info, 1);
                break;
            default:
                setWidgetState(pending.info, -1);
                removeWidget(pending.info);
                break;
            }
        }
    }

    public final boolean applySettings(AdvWidgetInfo info, Bundle data) {
        WidgetEntry entry  = getOrLoadEntry(info);
        boolean result = false;
        if (entry != null) {
            // A failed customization removes the widget. A widget that cannot be loaded returns
            // false without any notification.
            result = entry.widget.customize(data);
            if (result) {
                setWidgetState(info, 1);
            } else {
                setWidgetState(info, -1);
                removeWidget(info);
            }
        }
        return result;
    }

    /**
     * Calls defocus() on all widgets.
     */
    public final void pauseUpdates() {
        for (WidgetEntry entry : entries.values()) {
            entry.widget.defocus();
        }
    }

    /**
     * Focuses the specified widget.
     */
    public final void focusWidget(AdvWidgetInfo info) {
        WidgetEntry entry = getOrLoadEntry(info);
        if (entry != null) {
            entry.widget.focus();
        }
    }

    public final void dispatchPage(UUID guid, int requestCode) {
        // The pending record is kept here; only dispatch or clearPending drops it. After a
        // -1, the later result finds no entry to notify.
        PendingWidget pendingWidget = pendingWidgets.get(guid);
        if (pendingWidget == null) {
            ErrorLog.logError(TAG, "Pending info not found for widget " + guid);
        } else {
            AdvWidgetInfo info = pendingWidget.info;
            WidgetEntry entry  = entries.get(info);
            if (entry != null) {
                entry.widget.notifyWidgetPicked(requestCode);
            }
            if (requestCode == -1) {
                removeWidget(info);
            }
        }
    }

    /**
     * @param info Widget info.
     * @return Returns the provider info for the widget,
     */
    public final AppWidgetProviderInfo getProviderInfo(AdvWidgetInfo info) {
        WidgetEntry entry = getOrLoadEntry(info);
        return entry == null ? null : entry.providerInfo;
    }

    /**
     * Calls focus() on all widgets.
     */
    public final void resumeUpdates() {
        for (WidgetEntry entry : entries.values()) {
            entry.widget.focus();
        }
    }

    public final boolean hasPending() {
        return !pendingWidgets.isEmpty();
    }

    /**
     * @param info The widget info.
     * @return Returns the span of the widget in the format of [x, y].
     */
    public final int[] getSpanXY(AdvWidgetInfo info) {
        WidgetEntry entry = getOrLoadEntry(info);
        if (entry == null) {
            return DEFAULT_SPAN.clone();
        }

        int[] span = null;
        AppWidgetProviderInfo providerInfo = entry.providerInfo;
        // A zero width or height from the metadata counts as unset, so the widget's own getSpanXY
        // is asked next.
        if (providerInfo != null && providerInfo.minWidth != 0 && providerInfo.minHeight != 0) {
            span = new int[] {providerInfo.minWidth, providerInfo.minHeight };
        }

        if (span == null) {
            span = entry.widget.getSpanXY();
        }

        if (span == null) {
            Log.w(TAG, "getSpanXY could not get widget size");
            return DEFAULT_SPAN.clone();
        }

        return span;
    }

    /**
     * @param info The widget info.
     * @return Returns a view containing the widget.
     */
    public final View getWidgetView(AdvWidgetInfo info) {
        // Loads synchronously when not cached. A failed load yields an error layout that is not
        // stored, since there is no entry.
        WidgetEntry widget  = getOrLoadEntry(info);
        return createWidgetView(widget, info);
    }

    /**
     * Destroys all widgets.
     */
    public final void destroyAll() {
        // Running loads are cancelled first, so none of them adds an entry after the widgets are
        // destroyed.
        for (WidgetLoadTask loadTask : loadTasks) {
            loadTask.cancel(true);
        }

        for (WidgetEntry entry : entries.values()) {
            entry.widget.destroy();
        }
    }

    /**
     * Calls moved() for all widgets.
     */
    public final void refresh() {
        for (WidgetEntry entry : entries.values()) {
            entry.widget.moved();
        }
    }

    /**
     * Loads a widget in a worker thread and initializes it.
     *
     * @param info Info about the widget to load.
     */
    public final void bindWidget(AdvWidgetInfo info) {
        WidgetEntry entry = entries.get(info);

        // Only load the widget if it is not already cached.
        if (entry == null) {
            // Two calls before the first load finishes start two tasks; onPostExecute keeps only
            // the first result.
            WidgetLoadTask loadTask = new WidgetLoadTask(this, info);
            loadTask.execute();
        }
    }

    /**
     * Resumes all the widgets.
     */
    public final void pauseAllWidgets() {
        for (WidgetEntry entry : entries.values()) {
            entry.widget.pause();
        }
    }

    /**
     * Resumes the widgets whose views are in the window; the others were stopped when their
     * views left it.
     */
    public final void resume() {
        for (WidgetEntry entry : entries.values()) {
            if (entry.view != null && entry.view.getWindowToken() != null) {
                entry.widget.resume();
            }
        }
    }

    /**
     * Takes the widget views out of their parents. The desktop attaches them again the next time
     * it lays out its panes.
     */
    public final void detachViews() {
        for (WidgetEntry entry : entries.values()) {
            if (entry.view != null && entry.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) entry.view.getParent()).removeView(entry.view);
            }
        }
    }

    /**
     * Start the specified widget.
     */
    public final void startWidget(AdvWidgetInfo info) {
        WidgetEntry entry = getOrLoadEntry(info);
        if (entry != null) {
            entry.widget.resume();
        }
    }

    /**
     * Releases all the widgets.
     */
    public final void releaseAll() {
        for (WidgetEntry entry : entries.values()) {
            entry.widget.stop();
        }
    }

    /**
     * Restore the specified widget.
     */
    public final void resumeWidget(AdvWidgetInfo info) {
        WidgetEntry entry = getOrLoadEntry(info);
        if (entry != null) {
            entry.widget.start();
        }
    }

    /**
     * Releases the specified widget.
     */
    public final void onWidgetDetached(AdvWidgetInfo info) {
        WidgetEntry entry = getOrLoadEntry(info);
        if (entry != null) {
            entry.widget.stop();
        }
    }

    /**
     * Forgets the specified widget and removes it.
     */
    public final void forgetWidget(AdvWidgetInfo info) {
        removeWidget(info);
    }

}
