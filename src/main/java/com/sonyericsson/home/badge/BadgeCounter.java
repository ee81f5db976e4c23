package com.sonyericsson.home.badge;

import com.sonyericsson.home.data.ActivityInfo;

/**
 * Told by the {@link BadgeManager} whenever the badge of an activity changes.
 */
public interface BadgeCounter {

    /**
     * @param info The activity whose badge changed.
     * @param count The new badge text, or null when the badge was removed.
     */
    void onBadgeChanged(ActivityInfo info, String count);
}
