package com.sonyericsson.home.widget;

import com.sonyericsson.home.data.AdvWidgetInfo;

/**
 * Implemented by an agent to determine whether a pending
 * widget should be added or not.
 */
public interface WidgetFilter {

    /**
     * @param widget the pending widget info.
     * @return true if the pending widget should be added.
     */
    boolean matches(AdvWidgetInfo widget);
}
