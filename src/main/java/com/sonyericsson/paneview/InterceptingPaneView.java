/*
 * Gives a pluggable TouchInterceptor first refusal on touches before the pane's own handling.
 * Interception is only attempted on ACTION_DOWN. Once the interceptor claims it, the rest of the
 * gesture arrives in onTouchEvent, where every event is offered to the interceptor again and falls
 * back to the superclass when it declines. Nothing is offered while touchLocked is set or no
 * interceptor is installed.
 */
package com.sonyericsson.paneview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link FindBlockingPaneView} that lets a {@link TouchInterceptor} consume touch events
 * before the default handling.
 */
public class InterceptingPaneView extends FindBlockingPaneView {

    private TouchInterceptor touchInterceptor;

    public InterceptingPaneView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean retVal = false;
        if (!touchLocked &&
                event.getAction() == MotionEvent.ACTION_DOWN
                && touchInterceptor != null) {
            retVal = touchInterceptor.intercept(event);
            // keep ancestors from intercepting the rest of the gesture
            if (retVal) {
                requestDisallowInterceptTouchEvent(true);
            }
        }
        return retVal ? retVal : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean retVal = false;
        if (!touchLocked && touchInterceptor != null) {
            retVal = touchInterceptor.intercept(event);
        }
        return retVal ? retVal : super.onTouchEvent(event);
    }

    /**
     * Passing null removes the interceptor.
     */
    public void setPaneViewMotionEventListener(final TouchInterceptor interceptor) {
        touchInterceptor = interceptor;
    }

}
