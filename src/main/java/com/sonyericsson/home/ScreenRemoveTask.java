/*
 * Deferred task that passes its stored number to the widget manager's deleteWidget, then removes
 * itself from the activity's pending items.
 */
package com.sonyericsson.home;

final class ScreenRemoveTask implements Runnable {

    final HomeActivity activity;

    final int screen;

    ScreenRemoveTask(HomeActivity host, int screen) {
        this.activity = host;
        this.screen = screen;
    }

    @Override
    public final void run() {
        activity.widgetManager.deleteWidget(screen);
        activity.pendingItems.remove(this);
    }
}
