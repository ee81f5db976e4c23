/*
 * Deferred task that adds the package through addShortcutOrError, showing the desktop-full error
 * on failure, then removes itself from the pending items.
 */
package com.sonyericsson.home;

final class StageFolderTask implements Runnable {

    final HomeActivity activity;

    final String pkg;

    StageFolderTask(HomeActivity host, String pkg) {
        this.activity = host;
        this.pkg = pkg;
    }

    @Override
    public final void run() {
        activity.actionDispatcher.addShortcutOrError(pkg);
        activity.pendingItems.remove(this);
    }
}
