/*
 * Holds each group's ordered Info list in a map keyed by the string form of the group's UUID. It
 * loads that map once from the "infogroups" storage root and writes the whole map back after each
 * change. Loading is asynchronous: the map stays null until LoadRootTask fills it, so accessors
 * log and return a default while it is null, and runWhenReady queues work until then. Mutations
 * save first and then notify the InfoGroupListeners. A package listener registered after loading
 * removes infos when their packages change.
 */
package com.sonyericsson.home.layer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.InfoGroupInterface;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.PackageListener;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.ErrorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Manager which keeps track of all InfoGroups. You can set an InfoGroup listener
 * to listen and react on all InfoGroups changes.
 */
public final class InfoGroupManager implements InfoGroupInterface {
    /**
     * Receivers of group change events; the list is cleared when the attached activity is
     * detached.
     */
    private ArrayList<InfoGroupListener> listeners;
    /**
     * Null until loading finishes; afterwards it maps UUID strings to LinkedLists of Info, and
     * other classes in this package read and replace it directly.
     */
    HashMap infosByGroup;
    private Context context;
    /**
     * Package registry used to defer loading, to check safe mode and to feed SyncHelper.
     */
    PackageRegistry callbackHandler;
    private Activity activity;
    /**
     * Holds tasks queued by runWhenReady before loading ends; LoadRootTask runs them in order and
     * then clears the list.
     */
    LinkedList pendingTasks;
    final PackageListener syncListener;
    /**
     * Receives each Info that syncing removes; may be null.
     */
    InfoChangeListener changeListener;

    public InfoGroupManager(final Context context, PackageRegistry callbackHandler) {
        listeners = new ArrayList<InfoGroupListener>();
        pendingTasks = new LinkedList();
        syncListener = new GroupSyncListener(this);
        this.context = context;
        this.callbackHandler = callbackHandler;
        // The read completes later through StorageReadCallback, so the map is still null when the
        // constructor returns.
        Storage.readRoot(this.context, "infogroups",
                new StorageReadCallback(this, callbackHandler));
    }

    /**
     * Returns the group's list, creating and storing an empty one for an unknown UUID so callers
     * can always add to it.
     */
    private LinkedList getList(String uuid) {
        LinkedList list = (LinkedList) infosByGroup.get(uuid);
        if (list == null) {
            list = new LinkedList();
            infosByGroup.put(uuid, list);
        }
        return list;
    }

    /**
     * Each element must be a UUID; every listener hears about every group, one group at a time.
     */
    void notifyGroupsChanged(Iterable groups) {
        Iterator i = groups.iterator();
        while (i.hasNext()) {
            UUID group = (UUID) i.next();
            for (InfoGroupListener listener : listeners) {
                listener.onGroupChanged(group);
            }
        }
    }

    private void notifyGroupChanged(UUID groupId) {
        for (InfoGroupListener listener : listeners) {
            listener.onGroupChanged(groupId);
        }
    }

    /**
     * Does nothing in safe mode; otherwise it rewrites the whole root with version 1, the only
     * version LoadRootTask reads back.
     */
    final void save() {
        if (!callbackHandler.isSafeMode()) {
            Root root = new Root("infogroups");
            root.putInt("version", 1);
            root.addChild(infosByGroup.getClass(), NodeManager.toNode(infosByGroup));
            Storage.writeRoot(this.context, root);
        }
    }

    /**
     * This method will return the number of items in a certain group.
     * @param group The group in which to get the InfoCount
     * @return The number of Info objects in the group
     */
    @Override
    public final int getInfoCount(InfoGroup group) {
        int result = 0;
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "getInfoCount() called before InfoGroupManager initialized.");
        } else {
            final String uuid = group.getUuid().toString();
            LinkedList list = (LinkedList) infosByGroup.get(uuid);
            // Gives zero for a group with no stored list, as well as before loading.
            if (list != null) {
                result = list.size();
            }
        }
        return result;
    }

    /**
     * Only tells listeners to refresh; the stored map is not read again.
     */
    public final void reload() {
        for (InfoGroupListener listener : listeners) {
            listener.onChanged();
        }
    }

    public final void detachActivity(Activity activity) {
        // A different or null activity is ignored, so a stale activity cannot clear the listeners
        // of the current one.
        if (this.activity == activity && this.activity != null) {
            this.activity = null;
            listeners.clear();
        }
    }

    public final void attachActivity(Activity activity, IconCache iconCache) {
        // Detaching the previous activity drops all listeners before the new icon cache is added.
        if (this.activity != null) {
            detachActivity(this.activity);
        }
        this.activity = activity;
        // This may be deferred until loading ends, while the listener below is added at once.
        sendAllInfos(iconCache);
        // The icon cache must also implement InfoGroupListener, or this cast throws.
        addListener((InfoGroupListener) iconCache);
    }

    /**
     * Iterates all stored Info instances and sends information to callback about them.
     * @param callback Receiver of the stored infos
     */
    public final void sendAllInfos(IconCache callback) {
        runWhenReady(new NotifyInfosTask(this, callback));
    }

    @Override
    public final Info removeInfo(InfoGroup group, int index) {
        Info result = null;
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "remove() called before InfoGroupManager initialized.");
        } else {
            final UUID groupId = group.getUuid();
            final String uuid = groupId.toString();
            LinkedList list = (LinkedList) infosByGroup.get(uuid);
            if (list != null) {
                // LinkedList.remove throws IndexOutOfBoundsException for an index outside 0 to
                // size minus one; an unknown group returns null and nothing is saved.
                result = (Info) list.remove(index);
            }
            if (result != null) {
                save();
                notifyGroupChanged(groupId);
            }
        }
        return result;
    }

    /**
     * Notifies every group whose list holds an entry equal to info; nothing is saved because the
     * lists are unchanged.
     */
    public final void updateInfo(Info info) {
        if (infosByGroup == null) {
            Log.w("InfoGroupManager",
                    "notifyChangedInfo() called before InfoGroupManager initialized.");
        } else {
            ArrayList list = new ArrayList();
            Iterator<Map.Entry<String, LinkedList>> i = infosByGroup.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, LinkedList> current = i.next();
                if (current.getValue().contains(info)) {
                    list.add(UUID.fromString(current.getKey()));
                }
            }
            notifyGroupsChanged(list);
        }
    }

    @Override
    public final void addInfo(InfoGroup group, int index, Info info) {
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "add() called before InfoGroupManager initialized.");
        } else {
            final UUID groupId = group.getUuid();
            final String uuid = groupId.toString();
            // A missing group is created here, so adding at index 0 to a new group works; any
            // index above the list size throws.
            LinkedList list = getList(uuid);
            list.add(index, info);
            save();
            notifyGroupChanged(groupId);
        }
    }

    public final void addListener(InfoGroupListener listener) {
        listeners.add(listener);
    }

    /**
     * Only one change listener is kept, and a new one replaces the old.
     */
    public final void setListener(InfoChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Runs the task right away once the map exists; otherwise the task waits in pendingTasks and
     * runs during LoadRootTask.
     */
    public final void runWhenReady(Runnable task) {
        boolean isReady = infosByGroup != null;
        if (isReady) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    @Override
    public final boolean containsInfo(InfoGroup group, Info info) {
        boolean result = false;
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "contains() called before InfoGroupManager initialized.");
        } else {
            final UUID groupId = group.getUuid();
            final String uuid = groupId.toString();
            // getList stores an empty list for an unknown group, so this check can add a mapping.
            LinkedList list = getList(uuid);
            result = list.contains(info);
        }
        return result;
    }

    public final Info getInfo(InfoGroup group, int index) {
        Info result = null;
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "getInfo() called before InfoGroupManager initialized.");
        } else {
            final String uuid = group.getUuid().toString();
            LinkedList list = (LinkedList) infosByGroup.get(uuid);
            result = (Info) list.get(index);
        }
        return result;
    }

    /**
     * Announces every stored group, including empty ones, without saving.
     */
    public final void notifyAllGroupsChanged() {
        if (infosByGroup == null) {
            Log.w("InfoGroupManager",
                    "notifyChangedInfos() called before InfoGroupManager initialized.");
        } else {
            ArrayList list = new ArrayList();
            Iterator<Map.Entry<String, LinkedList>> i = infosByGroup.entrySet().iterator();
            while (i.hasNext()) {
                Map.Entry<String, LinkedList> current = i.next();
                list.add(UUID.fromString(current.getKey()));
            }
            notifyGroupsChanged(list);
        }
    }

    public final void addInfoLast(InfoGroup group, Info info) {
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "addLast() called before InfoGroupManager initialized.");
        } else {
            final UUID groupId = group.getUuid();
            final String uuid = groupId.toString();
            LinkedList list = getList(uuid);
            list.addLast(info);
            save();
            notifyGroupChanged(groupId);
        }
    }

    public final void removeListener(InfoGroupListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners receive onGroupRemoved, not onGroupChanged; the method returns false if the group
     * had no stored list.
     */
    public final boolean removeGroup(InfoGroup group) {
        boolean result = false;
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "remove() called before InfoGroupManager initialized.");
        } else {
            final UUID groupId = group.getUuid();
            final String uuid = groupId.toString();
            LinkedList removedList = (LinkedList) infosByGroup.remove(uuid);
            if (removedList != null) {
                result = true;
                save();
                for (InfoGroupListener listener : listeners) {
                    listener.onGroupRemoved(groupId);
                }
            }
        }
        return result;
    }

    public final boolean containsInfoInFirstFour(InfoGroup group, Info info) {
        boolean result = false;
        if (infosByGroup == null) {
            ErrorLog.logError("InfoGroupManager",
                    "contains() called before InfoGroupManager initialized.");
        } else {
            int index = 0;
            final UUID groupId = group.getUuid();
            final String uuid = groupId.toString();
            // As in containsInfo, an unknown group gains an empty stored list here.
            LinkedList list = getList(uuid);
            Iterator iterator = list.iterator();
            // Checks positions 0 to 3 only. For the list [a, b, c, d, e] and the info e, index
            // reaches 4 after d, the loop stops and the method returns false.
            while (iterator.hasNext() && index < 4) {
                if (((Info) iterator.next()).equals(info)) {
                    return true;
                }
                index++;
            }
        }
        return result;
    }
}
