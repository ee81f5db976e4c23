/*
 * Runnable that starts the activity's nudge animation on the app tray button and posts the
 * activity's nudge runnable on that same button to run 2150 ms later.
 */
package com.sonyericsson.home;

import android.view.View;

final class AnimationStartTask implements Runnable {

    final HomeActivity activity;

    AnimationStartTask(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no tray button the run does nothing.
        if (activity.appTrayButton != null) {
            View nudgeView = activity.appTrayButton;
            nudgeView.startAnimation(activity.nudgeAnim);
            nudgeView.postDelayed(activity.nudgeRunnable, 2150L);
        }
    }
}
