/*
 * Routes a widget's host callbacks into a WidgetTestActivity. A pending configuration result goes
 * to the proxy; then the widget is laid out on 1, or removed and the activity finished otherwise.
 * Effect views go into the widget container.
 */
package com.sonyericsson.advancedwidget.framework;

import android.view.View;

final class ActivityWidgetHost extends AdvWidgetHost {
    final WidgetTestActivity activity;

    ActivityWidgetHost(WidgetTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfigured(int result) {
        // Clearing the flag first makes any repeated call a no-op.
        if (activity.configuring) {
            activity.configuring = false;
            activity.proxy.notifyConfigured(result);
            if (result == 1) {
                activity.addWidgetToLayout();
            } else {
                activity.proxy.remove();
                activity.finish();
            }
        }
    }

    @Override
    public final void addFullScreenEffect(View view) {
        activity.widgetContainer.addView(view);
    }

    @Override
    public final void showWidgetPicker(String name, String title,
            String[] widgetPkgs, String[] widgetUris) {
    }

    @Override
    public final void removeFullScreenEffect(View view) {
        activity.widgetContainer.removeView(view);
    }
}
