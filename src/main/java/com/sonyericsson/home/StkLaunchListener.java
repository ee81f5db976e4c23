/*
 * Icon update listener that refreshes an item only when the updated target equals the STK launcher
 * activity.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconUpdateListener;

final class StkLaunchListener implements IconUpdateListener {

    final HomeActivity activity;

    StkLaunchListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onIconUpdated(Info target) {
        // A new ActivityInfo is built on every update and compared through its equals; any other
        // target is ignored.
        if (new ActivityInfo("com.android.stk",
                "com.android.stk.StkLauncherActivity").equals(target)) {
            HomeActivity.refreshInfo(activity, target);
        }
    }
}
