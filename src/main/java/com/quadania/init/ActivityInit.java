/*
 * Empty start-up hook: attach receives the home activity being created and returns without
 * touching it, so calling it has no effect.
 */
package com.quadania.init;

import android.app.Activity;

/**
 * Start-up hook of the home activity. HomeActivity.onCreate calls attach right after
 * HomeScreenSettings.initializeApplication and before anything else is set up. Nothing in the
 * tree tells what the hook did beyond that, so it adds nothing to the activity.
 */
public final class ActivityInit {

    private ActivityInit() {
    }

    /**
     * @param activity The home activity being created.
     */
    public static void attach(Activity activity) {
    }
}
