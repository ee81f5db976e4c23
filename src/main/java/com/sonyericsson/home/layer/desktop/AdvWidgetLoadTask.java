/*
 * A deferred step that binds one advanced widget through the controller's advWidgetManager and
 * then calls runDeferredTasks on the same controller. info must be an AdvWidgetInfo, or the cast
 * fails when run.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;

final class AdvWidgetLoadTask implements Runnable {

    final DesktopController desktop;

    final Info info;

    AdvWidgetLoadTask(DesktopController desktop, Info info) {
        this.desktop = desktop;
        this.info = info;
    }

    @Override
    public final void run() {
        desktop.advWidgetManager.bindWidget((AdvWidgetInfo) info);
        desktop.runDeferredTasks();
    }
}
