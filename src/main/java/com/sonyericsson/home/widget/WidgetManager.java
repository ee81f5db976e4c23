package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.xhome.R;

import java.util.HashMap;

/**
 * Manages app widgets identified by app-widget ids, which are allocated
 * using the provided host.
 */
public final class WidgetManager {

    private final Context context;
    final AppWidgetManager appWidgetManager;
    private final WidgetAdvancer advancer;
    final WidgetHost host;
    /**
     * Holders keyed by app widget id. A holder exists only for ids that had provider info when
     * first looked up.
     */
    private final HashMap<Integer, WidgetHolder> cache;

    /**
     * Constructor.
     * @param context The application context.
     * @param appWidgetManager Application widget manager.
     * @param host The widget host.
     */
    public WidgetManager(Context context, AppWidgetManager appWidgetManager, WidgetHost host) {
        cache = new HashMap<Integer, WidgetHolder>();
        this.context = context;
        this.appWidgetManager = appWidgetManager;
        this.host = host;

        advancer = new WidgetAdvancer();
    }

    private void releaseEntry(WidgetHolder holder) {
        if (holder != null) {
            // Only stops advancing the view; the app widget id stays allocated.
            advancer.removeView(holder.hostView);
        }
    }

    /*
     * Get or locate the WidgetHolder entry for the given appWidgetId
     */
    private WidgetHolder getEntry(int appWidgetId) {
        WidgetHolder holder = null;
        // Id 0 is the invalid app widget id and always yields null.
        if (appWidgetId != 0) {
            holder = cache.get(appWidgetId);
            if (holder == null) {
                AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(appWidgetId);
                // Unknown ids are not cached, so each call asks the AppWidgetManager again.
                if (info != null) {
                    holder = new WidgetHolder();
                    holder.providerInfo = info;
                    cache.put(appWidgetId, holder);
                }
            }
        }
        return holder;
    }

    /**
     * Stops widget updates and advancing.
     */
    public final void stop() {
        // Listening stops before the host's views are cleared. Advancing is disabled and its view
        // list emptied.
        host.stopListening();
        advancer.reset();

        // Release the views cached by the host.

        host.clearAllViews();
        for (WidgetHolder holder : cache.values()) {
            holder.hostView = null;
        }
    }

    /**
     * Removes a widget to be managed with app-widget ids.
     * @param id id to remove from managed widgets.
     */
    public final void removeWidget(int id) {
        // Only forgets the cached holder; unlike deleteWidget, the id stays allocated with the
        // host.
        WidgetHolder entry = cache.remove(id);
        releaseEntry(entry);
    }

    /**
     * Allocates a new app widget id, and binds it.
     * @param widgetName Widget class name.
     * @param packageName Name of the package to allocate widget for.
     * @param listener listener to receive the new widget id (may be null).
     * @see #deleteWidget
     */
    public final void allocateWidget(String widgetName,
            String packageName, WidgetIdListener listener) {
        // Allocation and binding run in the background; the listener gets the result on the main
        // thread.
        new AllocateWidgetTask(this, widgetName, packageName, listener).execute();
    }

    /**
     * Enable or disable advancing of widget views.
     * @param enabled if true views that can be advanced will be advanced in intervals.
     */
    public final void setAdvancing(boolean enabled) {
        advancer.setEnabled(enabled);
    }

    /**
     * Starts widget updates.
     */
    public final void runPendingUpdate() {
        host.startListening();
    }

    /**
     * Deletes a previously allocated app widget id.
     * @param id id to be deleted.
     */
    public final void deleteWidget(int id) {
        if (id != 0) {
            WidgetHolder entry = cache.remove(id);
            releaseEntry(entry);
            // Local state is dropped at once, and freeing the id runs in the background.
            new DeleteWidgetTask(this, id).execute();
        }
    }

    /**
     * @param widgetId if of the widget to get configeration intent for.
     * @return Returns the configuration intent for the widget or null if the widget can't be found
     * or the widget doesn't have a configuration intent.
     */
    public final Intent getConfigIntent(int widgetId) {
        WidgetHolder holder = getEntry(widgetId);
        Intent intent = null;
        // No intent for widgets without a configuration activity.
        if (holder != null && holder.providerInfo.configure != null) {
            intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(holder.providerInfo.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        }
        return intent;
    }

    /**
     * @param widgetId id of the widget to get height for.
     * @return Returns the height of the provided widget id, including padding,
     * in pixels, zero is returned if the widget is not found.
     */
    public final int getHeight(int widgetId) {
        WidgetHolder holder = getEntry(widgetId);
        int height = 0;
        if (holder != null) {
            Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
                    context, holder.providerInfo.provider, null);
            // E.g. minHeight 72 with 8 px top and bottom padding gives 88.
            height = holder.providerInfo.minHeight + padding.top + padding.bottom;
        }
        return height;
    }

    /**
     * @param widgetId id of the widget to get info for.
     * @return Returns the provider info for the provided widget, or null if no widget is matching
     * the provided widget id.
     */
    public final AppWidgetProviderInfo getProviderInfo(int widgetId) {
        WidgetHolder holder = getEntry(widgetId);
        return holder == null ? null : holder.providerInfo;
    }

    /**
     * @param widgetId the id if of the specific widget to fetch view for.
     * @return Returns an host view with the provided widget id, never null.
     */
    public final View getView(int widgetId) {
        WidgetHolder holder = getEntry(widgetId);

        View v;
        if (holder == null) {
            Log.w("WidgetManager", "could not find cached widget view");
            // An unknown id gets a fresh error layout on each call, since there is no holder to
            // keep it.
            v = LayoutInflater.from(context).inflate(R.layout.widget_error, null);
        } else {
            // The host view is created once per holder. On failure the error layout is stored
            // instead, so it is not retried and is never advanced.
            if (holder.hostView == null) {
                try {
                    holder.hostView = host.createView(context, widgetId, holder.providerInfo);
                    advancer.addAdvanceableView(holder.hostView, holder.providerInfo);
                } catch (Throwable e) {
                    Log.e("WidgetManager", "createView failed", e);
                    holder.hostView = LayoutInflater.from(context).inflate(R.layout.widget_error,
                            null);
                }
            }
            v = holder.hostView;
        }
        return v;
    }

    /**
     * @param widgetId id of the widget to get width for.
     * @return Returns the width of the provided widget id, including padding,
     * in pixels, zero is returned if the widget is not found.
     */
    public final int getWidth(int widgetId) {
        WidgetHolder holder = getEntry(widgetId);
        int width = 0;
        if (holder != null) {
            Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(
                    context, holder.providerInfo.provider, null);
            width = holder.providerInfo.minWidth + padding.left + padding.right;
        }
        return width;
    }
}
