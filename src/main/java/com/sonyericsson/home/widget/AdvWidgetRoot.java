package com.sonyericsson.home.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.sonyericsson.advancedwidget.framework.AdvWidgetProxy;

/**
 * Root view for the new framework widget.
 */
public class AdvWidgetRoot extends FrameLayout {

    private AdvWidgetProxy mProxy;

    private String mName;

    /**
     * Creates the root view hosting the widget's content view.
     * @param context The context.
     * @param proxy The widget instance.
     * @param name Widget label.
     */
    public AdvWidgetRoot(Context context, AdvWidgetProxy proxy, String name) {
        super(context);
        mProxy = proxy;
        mName = name;
        // A missing content view throws NullPointerException; AdvWidgetManager.createWidgetView
        // catches it and shows the error layout instead.
        View view = mProxy.getContentView();
        if (view != null) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Creates a snapshot of the widget currently hosted in the view.
     * @return a bitmap snapshot
     */
    public final Bitmap getSnapshot() {
        // The widget's own snapshot is used first. The single child's drawing cache is only a
        // fallback, and null is returned when there is no snapshot and not exactly one child.
        Bitmap snapshot = mProxy.getSnapshot();
        if (snapshot == null) {
            View root = null;
            if (getChildCount() == 1) {
                root = getChildAt(0);
            }

            if (root != null) {
                // The drawing cache is left enabled, and the returned bitmap belongs to the
                // child's cache.
                root.setDrawingCacheEnabled(true);
                snapshot = root.getDrawingCache();
            }
        }
        return snapshot;
    }

    /**
     * Gets the widget label.
     * @return The widget label.
     */
    public final String getWidgetLabel() {
        return mName;
    }

}
