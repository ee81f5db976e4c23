package com.sonyericsson.home.iconcache;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;

import java.util.ArrayList;
import java.util.Set;

/**
 * Listens for package additions, updates and removals.
 */
final class PackageChangeListener implements PackageListener {
    final IconCache owner;

    /**
     * Creates a new instance of a package change listener.
     * @param cache The owning icon cache instance
     */
    PackageChangeListener(IconCache cache) {
        owner = cache;
    }

    /**
     * Performs a lookup for icon entries pointing to the specified package. Any such entries
     * will be removed, and groups containing any of these items will be enqueued for reload.
     * @param packageName The package name of interest
     * @return The list of infos that were removed, if any. An empty list will be returned if no
     *         items were removed.
     */
    private ArrayList<Info> removeEntriesForPackage(String packageName) {
        // keySet is a live view. Matches are collected before removal to avoid
        // ConcurrentModificationException, and the later loop then sees only the remaining
        // entries.
        Set<Info> allFolders = owner.entries.keySet();
        ArrayList<Info> removedItems = new ArrayList<Info>();
        for (Info folderItem : allFolders) {
            if (packageName.equals(folderItem.getPackageName())) {
                removedItems.add(folderItem);
            }
        }
        for (Info removed : removedItems) {
            owner.entries.remove(removed);
        }
        // Re-queue any icons that may have been affected
        for (Info knownInfo : allFolders) {
            if (knownInfo instanceof InfoGroup) {
                InfoGroup group = (InfoGroup) knownInfo;
                for (Info removedInfo : removedItems) {
                    if (owner.groupProvider.containsInfo(group, removedInfo)) {
                        owner.enqueueLoad(group);
                        break;
                    }
                }
            }
        }
        return removedItems;
    }

    @Override
    public final void onPackageAdded(String packageName) {
        // Load the new application
        Set<ActivityInfo> activities = owner.infoSource.getActivitiesForPackage(packageName);
        for (ActivityInfo info : activities) {
            owner.enqueueLoad(info);
        }
    }

    @Override
    public final void onPackagesUnavailable(String[] packageNames) {
        // Nothing to reload here. The cached icons are dropped, so the views bound next show the
        // unavailable placeholder of getEntry.
        for (String packageName : packageNames) {
            for (Info removedItem : removeEntriesForPackage(packageName)) {
                // Shortcuts keep an icon of their own: loaded again.
                if (removedItem instanceof ShortcutInfo) {
                    owner.enqueueLoad(removedItem);
                }
            }
        }
    }

    @Override
    public final void onPackageAvailable(String packageName) {
        // Reload icons for the package
        ArrayList<Info> removedItems = removeEntriesForPackage(packageName);
        for (Info removedItem : removedItems) {
            // Re-queue, if a shortcut
            if (removedItem instanceof ShortcutInfo) {
                owner.enqueueLoad(removedItem);
            }
        }
        // Enqueue activities as well
        Set<ActivityInfo> activities = owner.infoSource.getActivitiesForPackage(packageName);
        for (ActivityInfo info : activities) {
            owner.enqueueLoad(info);
        }
    }

    @Override
    public final void onPackageRemoved(String packageName) {
        // Remove any icons for the package
        removeEntriesForPackage(packageName);
    }
}
