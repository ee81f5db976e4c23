package com.sonyericsson.home.layer.desktop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A relative layout that allows delegating of the onInterceptEvent. Also allows
 * delegating of onSizeChanged to a {@link Resettable}.
 */
public class InterceptingRelativeLayout extends RelativeLayout {

    /**
     * {@inheritDoc}
     */
    public InterceptingRelativeLayout(final Context context) {
        super(context);
    }

    /**
     * {@inheritDoc}
     */
    public InterceptingRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * {@inheritDoc}
     */
    public InterceptingRelativeLayout(final Context context,
            final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Override to allow delegating of the touch handling of this event.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean handled;

        if (touchListener != null) {
            handled = touchListener.handleTouch(ev);
        } else {
            handled = super.onInterceptTouchEvent(ev);
        }

        return handled;
    }

    /**
     * Sets the {@link TouchHandler} to delegate onInterceptEvents to.
     *
     * @param listener The {@link TouchHandler} to set, or null to clear.
     */
    public void setOnInterceptTouchListener(final TouchHandler listener) {
        touchListener = listener;
    }

    /**
     * Set a {@link Resettable} to handle invalidation when the size of this
     * view changes.
     *
     * @param listener The {@link Resettable} that will get invalidate called
     * upon size change.
     */
    public void setOnSizeChangedListener(final Resettable listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(final int w, final int h,
            final int oldw, final int oldh) {
        // The listener is invalidated before the superclass handles the new size.
        if (sizeChangedListener != null) {
            sizeChangedListener.invalidate();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private Resettable sizeChangedListener = null;
    private TouchHandler touchListener = null;
}
