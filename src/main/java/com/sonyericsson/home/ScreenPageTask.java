/*
 * Deferred task that sends a page number to the advanced widget host under the widget callback's
 * id, then removes itself from the activity's pending items.
 */
package com.sonyericsson.home;

final class ScreenPageTask implements Runnable {

    final HomeActivity activity;

    final int page;

    ScreenPageTask(HomeActivity host, int page) {
        this.activity = host;
        this.page = page;
    }

    @Override
    public final void run() {
        activity.advWidgetHost.dispatchPage(activity.widgetCallback.getId(), page);
        activity.pendingItems.remove(this);
    }
}
