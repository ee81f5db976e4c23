/*
 * A posted task that asks the controller's resizeController to dismiss its frame. It does nothing
 * if the controller has no resizeController when the task runs.
 */
package com.sonyericsson.home.layer.desktop;

final class FinishResizeRunnable implements Runnable {

    final DesktopController owner;

    FinishResizeRunnable(DesktopController controller) {
        owner = controller;
    }

    @Override
    public final void run() {
        // resizeController is read at run time, so a task cleared after posting is skipped.
        if (owner.resizeController != null) {
            owner.resizeController.dismissFrame();
        }
    }
}
