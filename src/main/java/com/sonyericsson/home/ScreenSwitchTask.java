/*
 * Deferred task that switches the home activity to the given screen, then removes itself from the
 * activity's pending items.
 */
package com.sonyericsson.home;

final class ScreenSwitchTask implements Runnable {

    final HomeActivity activity;

    final int screen;

    ScreenSwitchTask(HomeActivity host, int screen) {
        this.activity = host;
        this.screen = screen;
    }

    @Override
    public final void run() {
        HomeActivity.switchToScreen(activity, screen);
        activity.pendingItems.remove(this);
    }
}
