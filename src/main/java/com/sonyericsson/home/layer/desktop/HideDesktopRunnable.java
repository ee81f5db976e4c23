/*
 * Runnable that hides the controller's action bar when a handler runs it.
 */
package com.sonyericsson.home.layer.desktop;

final class HideDesktopRunnable implements Runnable {

    final DesktopController desktop;

    HideDesktopRunnable(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void run() {
        desktop.hideActionBar();
    }
}
