package com.sonyericsson.home.statistics;

import android.content.Context;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.iconcache.PackageListener;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.storage.Storage.OnReadCompletedCallback;

import java.util.LinkedList;

/**
 * Manages statistics of activities, such as install time or how many times they
 * have been started.
 *
 */
public final class StatisticsManager {

    /**
     * LoadStatsTask replaces this list once stored data loads. Entries added before that are
     * dropped if the stored list is non-null.
     */
    LinkedList<ActivityStats> statsList = new LinkedList<ActivityStats>();
    PackageRegistry dataStore;
    SyncHelper.Syncable syncable = new StatsSyncable(this);
    /**
     * True while a sync runs. getOrAddStats then skips its own save, the caller saves once if
     * anything changed, and StatsSyncable adds entries only while this is set.
     */
    boolean syncing = false;
    /**
     * Non-null only while the initial read is pending; StorageReadCallback clears it.
     */
    Object storageHandle;
    private Context context;
    private PackageListener syncListener = new StatsSyncListener(this);

    /**
     * Creates a new StatisticsManager.
     *
     * @param context Application context to use.
     * @param dataStore Is used in order to manage the ActivityStats objects.
     */
    public StatisticsManager(Context context, PackageRegistry dataStore) {
        this.context = context;
        this.dataStore = dataStore;
        // The listener is added before the read starts, so package events can arrive before stored
        // stats are loaded.
        dataStore.addListener(syncListener);

        // Load database to create ActivityStats objects
        OnReadCompletedCallback callback = new StorageReadCallback(this);
        storageHandle = Storage.readRoot(
                this.context, "statistics", callback);
    }

    void save() {
        // Nothing is written in safe mode.
        if (!dataStore.isSafeMode()) {
            Root root = new Root("statistics");
            // LoadStatsTask accepts only version 1; data with any other version is ignored on
            // load.
            root.putInt("version", 1);
            root.addChild(statsList.getClass(), NodeManager.toNode(statsList));
            Storage.writeRoot(this.context, root);
        }
    }

    /**
     * Gets the {@code ActivityStats} object for an ActivityInfo from the
     * internal list. If there's no such object in the internal list, a new
     * object will be created, added to the internal list and then returned.
     *
     * @param info the ActivityInfo to find or add a corresponding
     *            ActivityStats object.
     * @return an ActivityStats object corresponding to the supplied
     *         ActivityInfo object.
     */
    public final ActivityStats getOrAddStats(ActivityInfo info) {
        ActivityStats returnStats = null;
        if (statsList != null) {
            for (ActivityStats stats : statsList) {
                // Entries match by equals, and the first match wins.
                if (stats.getInfo().equals(info)) {
                    returnStats = stats;
                    break;
                }
            }
            if (returnStats == null) {
                returnStats = new ActivityStats(info);
                statsList.add(returnStats);
                if (!syncing) {
                    save();
                }
            }
        }
        return returnStats;
    }

    /**
     * Destroys the underlying data and releases all references held. A new
     * StatisticsManager object must be created after this.
     */
    public final void destroy() {
        dataStore.removeListener(syncListener);
        if (storageHandle != null) {
            // Only a pending read is cancelled; current stats are not saved here.
            Storage.cancelTask(storageHandle);
        }
    }

    /**
     * Records an activity to have been started.
     *
     * @param info the activity that was started.
     * @param flags is used to decide which counter to increase.
     */
    public final void recordStart(ActivityInfo info, int flags) {
        if (statsList != null) {
            boolean appFound = false;
            // Every matching entry is updated, not just the first.
            for (ActivityStats stats : statsList) {
                if (stats.getInfo().equals(info)) {
                    stats.recordStart(flags, System.currentTimeMillis());
                    appFound = true;
                }
            }
            if (!appFound) {
                ActivityStats stats = new ActivityStats(info);
                stats.recordStart(flags, System.currentTimeMillis());
                statsList.add(stats);
            }
            // The whole list is written after every recorded start once the initial read is done.
            if (storageHandle == null) {
                save();
            }
        }
    }
}
