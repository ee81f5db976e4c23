/*
 * Passes a MotionEvent to a handler that returns a boolean result.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.MotionEvent;

interface TouchHandler {

    boolean handleTouch(MotionEvent aEvent);
}
