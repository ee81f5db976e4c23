/*
 * Shadows AppWidgetHost with static tables shared across host objects, so widget ids and update
 * routing outlive any single host, as across an activity restart. allocateAppWidgetId and
 * deleteAppWidgetId keep IDS, keyed by host id. createView records each view in its own host's map
 * and registers that host under the widget id in VIEW_HOSTS. update walks those hosts and pushes
 * the RemoteViews into the view of each host that is listening. All table access takes the class
 * lock, and tests call reset first so that ids from an earlier test do not carry over.
 */
package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;

/**
 * The phone's app-widget service as an AppWidgetHost sees it, which Robolectric lacks: ids are
 * allocated per host id and kept until deleted (for every host object of that id, as across a
 * restart), and an update for an id reaches the views created for it while their host listens.
 */
@Implements(AppWidgetHost.class)
public class PhoneAppWidgetHost extends ShadowAppWidgetHost {

    /**
     * Maps each host id to its widget ids in allocation order, shared by every host object with
     * that host id.
     */
    private static final Map<Integer, List<Integer>> IDS = new HashMap<>();
    /**
     * Maps each widget id to every host object that created a view for it; old hosts stay listed
     * until the id is deleted, and update skips them once they stop listening.
     */
    private static final Map<Integer, List<PhoneAppWidgetHost>> VIEW_HOSTS = new HashMap<>();
    /**
     * The last id handed out: ids start at 1 after reset and are not reused until the next reset,
     * even after deletion.
     */
    private static int lastId;
    /**
     * Belongs to this host object: the view it created for each widget id, which update looks up
     * when this host is registered for that id.
     */
    private final Map<Integer, AppWidgetHostView> views = new HashMap<>();

    public static synchronized void reset() {
        IDS.clear();
        VIEW_HOSTS.clear();
        lastId = 0;
    }

    /** The ids allocated and not deleted for the host id. */
    public static synchronized List<Integer> ids(int hostId) {
        // A copy is returned, so callers can hold the list while ids are later allocated or
        // deleted without it changing under them.
        return new ArrayList<>(IDS.getOrDefault(hostId, new ArrayList<Integer>()));
    }

    /** What a provider's AppWidgetManager.updateAppWidget sends: the listening hosts get it. */
    public static synchronized void update(int appWidgetId, RemoteViews update) {
        for (PhoneAppWidgetHost host : VIEW_HOSTS.getOrDefault(appWidgetId, new ArrayList<PhoneAppWidgetHost>())) {
            if (host.isListening()) {
                host.views.get(appWidgetId).updateAppWidget(update);
            }
        }
    }

    @Implementation
    @Override
    protected int allocateAppWidgetId() {
        synchronized (PhoneAppWidgetHost.class) {
            // Incrementing before adding means the first id after reset is 1, so a 0 read from a
            // missing intent extra never matches a real id.
            IDS.computeIfAbsent(getHostId(), k -> new ArrayList<Integer>()).add(++lastId);
            return lastId;
        }
    }

    @Implementation
    protected void deleteAppWidgetId(int appWidgetId) {
        synchronized (PhoneAppWidgetHost.class) {
            // remove(Integer) removes by value, not index. An unknown host id removes from a
            // throwaway list, so nothing changes. Dropping the VIEW_HOSTS entry stops all further
            // updates for the id.
            IDS.getOrDefault(getHostId(), new ArrayList<Integer>()).remove(Integer.valueOf(appWidgetId));
            VIEW_HOSTS.remove(appWidgetId);
        }
    }

    @Implementation
    @Override
    protected AppWidgetHostView createView(Context context, int appWidgetId, AppWidgetProviderInfo info) {
        // Robolectric's shadow builds the view; only then is it recorded, so update reaches only
        // views that exist.
        AppWidgetHostView view = super.createView(context, appWidgetId, info);
        synchronized (PhoneAppWidgetHost.class) {
            views.put(appWidgetId, view);
            VIEW_HOSTS.computeIfAbsent(appWidgetId, k -> new ArrayList<PhoneAppWidgetHost>()).add(this);
        }
        return view;
    }
}
