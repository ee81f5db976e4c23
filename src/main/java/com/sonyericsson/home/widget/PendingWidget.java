package com.sonyericsson.home.widget;

import com.sonyericsson.home.data.AdvWidgetInfo;

/**
 * Info about an widget that is about to be added.
 */
final class PendingWidget {
    AdvWidgetInfo info;
    /**
     * Asked only when configuration reports success; a false answer removes the widget.
     */
    WidgetFilter callback;

    /**
     * Constructor.
     *
     * @param widgetInfo Package info.
     * @param filter Callback.
     */
    public PendingWidget(AdvWidgetInfo widgetInfo, WidgetFilter filter) {
        info = widgetInfo;
        callback = filter;
    }
}
