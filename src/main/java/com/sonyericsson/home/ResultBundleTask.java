/*
 * Deferred task that adds a widget from a result bundle, showing the desktop-full error if that
 * fails, then removes itself from the activity's pending items.
 */
package com.sonyericsson.home;

import android.os.Bundle;

final class ResultBundleTask implements Runnable {

    final HomeActivity activity;

    final Bundle bundle;

    ResultBundleTask(HomeActivity host, Bundle bundle) {
        this.activity = host;
        this.bundle = bundle;
    }

    @Override
    public final void run() {
        // A null bundle adds nothing, but the task is still removed.
        if (bundle != null) {
            activity.actionDispatcher.addWidgetOrError(bundle);
        }
        activity.pendingItems.remove(this);
    }
}
