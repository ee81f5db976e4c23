package com.sonyericsson.paneview;

import android.view.MotionEvent;

/**
 * Listener to enable intercepting touch events before the target view to be able to handle touches
 * on views intended as background.
 */
public interface TouchInterceptor {

    /**
     * Allows overriding to take action.
     * @param event The motion event.
     *
     * @return True if the touch is intercepted, false otherwise.
     */
    boolean intercept(MotionEvent event);
}
