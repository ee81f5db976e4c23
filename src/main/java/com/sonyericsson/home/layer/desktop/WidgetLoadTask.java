/*
 * A deferred step that asks the controller's widgetManager for the view of one widget id, drops
 * the result and then calls runDeferredTasks. info must be a WidgetInfo, or the cast fails.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.WidgetInfo;

final class WidgetLoadTask implements Runnable {

    final DesktopController desktop;

    final Info info;

    WidgetLoadTask(DesktopController desktop, Info info) {
        this.desktop = desktop;
        this.info = info;
    }

    @Override
    public final void run() {
        desktop.widgetManager.getView(((WidgetInfo) info).getAppWidgetId());
        desktop.runDeferredTasks();
    }
}
