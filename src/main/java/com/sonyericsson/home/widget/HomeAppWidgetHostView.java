package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.sonyericsson.xhome.R;

/**
 * App widget host view that lets its parent resolve focus searches
 * and inflates a custom error view.
 */
public class HomeAppWidgetHostView
extends AppWidgetHostView {

    private LayoutInflater mInflater;

    /**
     * @param context The context.
     */
    public HomeAppWidgetHostView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Focus searches go to the parent so focus can leave the widget into the surrounding
        // layout. A detached view falls back to its own search.
        if (getParent() != null) {
            return getParent().focusSearch(focused, direction);
        }
        return super.focusSearch(focused, direction);
    }

    @Override
    protected View getErrorView() {
        // Inflated without attaching, because the caller adds the returned view itself.
        return mInflater.inflate(R.layout.widget_error, this, false);
    }

}
