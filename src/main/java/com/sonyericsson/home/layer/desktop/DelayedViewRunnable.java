/*
 * Runnable posted after a drop that starts resizing the stored view through the controller's
 * resize controller when the post runs.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;

final class DelayedViewRunnable implements Runnable {

    final DesktopDragHandler handler;

    final View view;

    DelayedViewRunnable(DesktopDragHandler h, View v) {
        handler = h;
        view = v;
    }

    @Override
    public final void run() {
        handler.desktop.resizeController.startResize(view);
    }
}
