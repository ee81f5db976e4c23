/*
 * Holds badge texts per activity in memory, writes the whole map to a storage root on each change
 * and notifies registered BadgeCounter listeners. The constructor starts an asynchronous read.
 * Until BadgeReadCallback delivers the read to onLoaded, schedule queues work in pendingTasks;
 * afterwards it runs work at once. processIntent turns one set of badge extras into an add,
 * replace or remove of a map entry, announces it and writes the map. getBadgeText answers from the
 * map by the same flattened component key.
 */
package com.sonyericsson.home.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps the badge texts that other applications post for their activities (for example a count
 * of unread messages) and stores them, so they survive a restart.
 *
 * A badge arrives as the extras of an intent (BadgeService hands over the extras only, never the
 * action): {@link #EXTRA_PACKAGE_NAME} and {@link #EXTRA_ACTIVITY_NAME} name the activity,
 * {@link #EXTRA_MESSAGE} is the text and {@link #EXTRA_SHOW_MESSAGE} must be true for the text to
 * show; false, an empty text or a count of 0 removes the badge. These are the extras third-party
 * badge senders already use with the broadcast {@link #ACTION_UPDATE_BADGE}.
 */
public final class BadgeManager {

    /**
     * The broadcast action badge senders use.
     */
    public static final String ACTION_UPDATE_BADGE = "com.sonyericsson.home.action.UPDATE_BADGE";

    public static final String EXTRA_PACKAGE_NAME =
            "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME";
    public static final String EXTRA_ACTIVITY_NAME =
            "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME";
    public static final String EXTRA_MESSAGE = "com.sonyericsson.home.intent.extra.badge.MESSAGE";
    public static final String EXTRA_SHOW_MESSAGE =
            "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE";

    /**
     * Name of the storage root.
     */
    static final String ROOT_NAME = "badges";

    /**
     * Version of the stored root; any other version is ignored.
     */
    static final int VERSION = 1;

    final Context context;

    /**
     * Badge texts keyed by the flattened component name of the activity.
     */
    HashMap<String, String> badges = new HashMap<String, String>();

    /**
     * Added and removed by callers; a listener added twice is told twice, and remove drops only
     * one of the copies.
     */
    final ArrayList<BadgeCounter> listeners = new ArrayList<BadgeCounter>();

    /**
     * Tasks that wait for the stored badges. Null once they are loaded.
     */
    LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

    /**
     * Creates the manager and starts reading the stored badges.
     *
     * @param context The application context.
     */
    public BadgeManager(Context context) {
        this.context = context;
        // The read completes later through BadgeReadCallback, which calls onLoaded; until then
        // badges holds only what processIntent has put in.
        Storage.readRoot(context, ROOT_NAME, new BadgeReadCallback(this));
    }

    /**
     * Runs the task once the stored badges are loaded: at once if they already are.
     *
     * @param task The task to run.
     */
    public void schedule(Runnable task) {
        // A null list marks the stored badges as loaded, since onLoaded clears it.
        if (pendingTasks == null) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * Applies the badge carried by the extras of the intent.
     *
     * @param intent The intent with the badge extras.
     * @param callback Told when the changed badges have been written.
     * @return true if the badges changed and a write was started, which calls back the callback
     *         when done; false if nothing changed and nothing was written.
     */
    public boolean processIntent(Intent intent, Storage.OnWriteCompletedCallback callback) {
        String packageName = intent.getStringExtra(EXTRA_PACKAGE_NAME);
        String className = intent.getStringExtra(EXTRA_ACTIVITY_NAME);
        // Without both names the badge cannot be keyed, so the intent is ignored and no write or
        // callback happens.
        if (packageName == null || className == null) {
            return false;
        }
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        boolean show = intent.getBooleanExtra(EXTRA_SHOW_MESSAGE, false);
        // A count of 0 is no unread item: it removes the badge like a hidden one.
        String text = show && message != null && message.length() > 0 && !"0".equals(message)
                ? message : null;

        // The key is the flattened component, the same form getBadgeText and onLoaded use.
        String key = new ComponentName(packageName, className).flattenToString();
        String old = badges.get(key);
        // A shown 3 over an old 3 returns false here. So does a 0 or a hidden badge where there
        // was none. The callback is thus only called when a write is started.
        if (text == null ? old == null : text.equals(old)) {
            return false;
        }
        if (text == null) {
            badges.remove(key);
        } else {
            badges.put(key, text);
        }
        notifyChanged(new ActivityInfo(packageName, className), text);

        // The whole map is written each time, together with the version that onLoaded checks.
        Root root = new Root(ROOT_NAME);
        root.putInt("version", VERSION);
        root.addChild(HashMap.class, NodeManager.toNode(badges));
        Storage.writeRootWithCallback(context, root, callback);
        return true;
    }

    /**
     * @param info The activity.
     * @return The badge text of the activity, or null when it has no badge.
     */
    public String getBadgeText(ActivityInfo info) {
        return badges.get(new ComponentName(info.getPackageName(), info.getClassName())
                .flattenToString());
    }

    public void addListener(BadgeCounter listener) {
        listeners.add(listener);
    }

    public void removeListener(BadgeCounter listener) {
        listeners.remove(listener);
    }

    /**
     * Takes over the stored badges and runs the tasks that waited for them. Each loaded badge is
     * announced, since icons may have been shown before the badges were read.
     *
     * @param root The stored root, or null when nothing is stored.
     */
    @SuppressWarnings("unchecked")
    void onLoaded(Root root) {
        // A missing root, another version or an unreadable map leaves the current map as it is.
        if (root != null && root.getInt("version", -1) == VERSION) {
            HashMap<String, String> stored = (HashMap<String, String>) NodeManager.toObject(
                    HashMap.class, root.getChild(HashMap.class));
            if (stored != null) {
                // The stored map takes the place of the in-memory one, including any entries
                // processIntent added before the read completed.
                badges = stored;
            }
        }
        for (Map.Entry<String, String> entry : badges.entrySet()) {
            // Keys that cannot be parsed back into a component are skipped rather than announced.
            ComponentName component = ComponentName.unflattenFromString(entry.getKey());
            if (component != null) {
                notifyChanged(new ActivityInfo(component.getPackageName(),
                        component.getClassName()), entry.getValue());
            }
        }
        LinkedList<Runnable> tasks = pendingTasks;
        // Cleared first, so a task that schedules another one runs it at once.
        pendingTasks = null;
        // Tasks run in the order they were scheduled.
        for (Runnable task : tasks) {
            task.run();
        }
    }

    private void notifyChanged(ActivityInfo info, String text) {
        // Iterating a copy lets a listener add or remove listeners, itself included, during its
        // callback without a ConcurrentModificationException.
        for (BadgeCounter listener : new ArrayList<BadgeCounter>(listeners)) {
            listener.onBadgeChanged(info, text);
        }
    }
}
