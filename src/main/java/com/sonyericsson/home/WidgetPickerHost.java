/*
 * Advanced widget host for the home activity. Configuration results go to the activity's widget
 * host under this host's id. Full-screen effect views are added to and removed from the desktop
 * placeholder. A widget picker request starts a separate picker activity for result with request
 * code 5.
 */
package com.sonyericsson.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.sonyericsson.advancedwidget.framework.AdvWidgetHost;

final class WidgetPickerHost extends AdvWidgetHost {

    final HomeActivity activity;

    WidgetPickerHost(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfigured(int appWidgetId) {
        // getId() here is this picker host's own id.
        activity.advWidgetHost.dispatch(getId(), appWidgetId);
    }

    @Override
    public final void addFullScreenEffect(View root) {
        activity.desktopPlaceholder.addView(root);
    }

    @Override
    public final void showWidgetPicker(String packageName, String title, String[] categories,
            String[] packageNames) {
        Intent intent = new Intent();
        // An explicit component, so only that picker app can answer the request.
        intent.setClassName("com.sonyericsson.widgetpicker",
                "com.sonyericsson.widgetpicker.WidgetPicker");
        intent.putExtra("package", packageName);
        intent.putExtra("title", title);
        // Optional arrays are added only when non-null: categories go under "subtitles" and
        // package names under "descriptions".
        if (categories != null) {
            intent.putExtra("subtitles", categories);
        }
        if (packageNames != null) {
            intent.putExtra("descriptions", packageNames);
        }
        // If the picker app is not installed, the failure is only logged and nothing is shown.
        try {
            activity.startActivityForResult(intent, 5);
        } catch (ActivityNotFoundException e) {
            Log.e("HomeActivity", "WidgetPicker is missing", e);
        }
    }

    @Override
    public final void removeFullScreenEffect(View root) {
        activity.desktopPlaceholder.removeView(root);
    }
}
