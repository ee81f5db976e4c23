/*
 * When run, calls the owner's modelTask update and does nothing while modelTask is null.
 */
package com.sonyericsson.home.layer.desktop;

final class PendingUpdateRunnable implements Runnable {

    final DesktopController owner;

    PendingUpdateRunnable(DesktopController controller) {
        owner = controller;
    }

    @Override
    public final void run() {
        if (owner.modelTask != null) {
            owner.modelTask.update();
        }
    }
}
