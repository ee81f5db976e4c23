package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.WidgetInfo;

final class WidgetBindRunnable implements Runnable {

    final DesktopController desktop;

    final Info info;

    WidgetBindRunnable(DesktopController desktop, Info info) {
        this.desktop = desktop;
        this.info = info;
    }

    @Override
    public final void run() {
        desktop.widgetManager.unbindWidget(((WidgetInfo) info).getWidgetId());
        desktop.runDeferredTasks();
    }
}
