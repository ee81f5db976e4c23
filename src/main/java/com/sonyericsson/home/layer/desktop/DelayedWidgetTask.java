/*
 * A Runnable that holds a controller and a WidgetInfo and, only when run, passes both to the
 * static DesktopController.reloadWidget.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.WidgetInfo;

final class DelayedWidgetTask implements Runnable {

	/**
	 * Binds the widget through the controller when this is run, not when it is created.
	 */
	@Override
	public final void run() {
		DesktopController.reloadWidget(om, widgetInfo);
	}

	DelayedWidgetTask(final DesktopController ctrl, final WidgetInfo widget) {
		om = ctrl;
		widgetInfo = widget;
	}

	final WidgetInfo widgetInfo;
	final DesktopController om;
}
