/*
 * Completion callback that passes straight to the static HomeScreenSettings.updateDeskPaginator,
 * so it runs whenever the operation it is registered with completes.
 */
package com.sonyericsson.home.layer.desktop;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.layer.CompletionCallback;

/**
 * Updates the desk paginator when notified.
 */
final class PreferenceResetListener implements CompletionCallback {
    final DesktopController desktop;

    PreferenceResetListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onComplete() {
        HomeScreenSettings.updateDeskPaginator();
    }
}
