/*
 * Badge counter callback that stores a new badge string on the cached icon entry of an activity
 * and then refreshes how that activity is shown.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.badge.BadgeCounter;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.iconcache.IconEntry;

final class BadgeTextListener implements BadgeCounter {

    final HomeActivity activity;

    BadgeTextListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onBadgeChanged(ActivityInfo info, String count) {
        IconEntry entry = activity.itemModel.getEntry(info);
        // An activity with no cached entry is still refreshed below; only the text update is
        // skipped.
        if (entry != null) {
            entry.badgeText = count;
        }
        HomeActivity.refreshInfo(activity, info);
    }
}
