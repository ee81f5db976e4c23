/*
 * Deferred task that passes the package and name to addPackageOrError, which adds them as a
 * desktop shortcut or shows the desktop-full error. It then removes itself from the pending items.
 */
package com.sonyericsson.home;

final class StageRenameTask implements Runnable {

    final HomeActivity activity;

    final String pkg;

    final String name;

    StageRenameTask(HomeActivity host, String pkg, String name) {
        this.activity = host;
        this.pkg = pkg;
        this.name = name;
    }

    @Override
    public final void run() {
        activity.actionDispatcher.addPackageOrError(pkg, name);
        activity.pendingItems.remove(this);
    }
}
