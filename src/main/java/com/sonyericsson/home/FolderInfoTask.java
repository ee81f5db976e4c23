/*
 * Deferred task that looks up the activities the app store returns for the stored category and
 * adds the first one whose class name equals pkg. It then removes itself from the activity's
 * pending items.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.data.ActivityInfo;

import java.util.Set;

final class FolderInfoTask implements Runnable {

    final HomeActivity activity;

    final String pkg;

    final String category;

    FolderInfoTask(HomeActivity host, String category, String pkg) {
        this.activity = host;
        this.category = category;
        this.pkg = pkg;
    }

    @Override
    public final void run() {
        Set<ActivityInfo> activities;
        activities = activity.appStore.getActivitiesForPackage(category);
        for (ActivityInfo ai : activities) {
            // A null pkg matches nothing, so no activity is added; the break stops at the first
            // match.
            if (pkg != null && pkg.equals(ai.getClassName())) {
                activity.actionDispatcher.addActivityOrError(ai);
                break;
            }
        }
        // Runs whether or not a match was found.
        activity.pendingItems.remove(this);
    }
}
