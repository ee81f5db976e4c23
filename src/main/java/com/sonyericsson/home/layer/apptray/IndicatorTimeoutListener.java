/*
 * Completion callback set on the pane indicator in populate. When the indicator's inactivity
 * timeout completes, it asks HomeScreenSettings to update the app tray paginator; it keeps the
 * controller and the indicator it was built with.
 */
package com.sonyericsson.home.layer.apptray;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.layer.CompletionCallback;
import com.sonyericsson.home.layer.PaneIndicator;

/**
 * When the pane indicator's inactivity timeout completes, the app tray paginator is updated.
 */
final class IndicatorTimeoutListener implements CompletionCallback {

    private final AppTrayController owner;

    @Override
    public void onComplete() {
        HomeScreenSettings.updateAppTrayPaginator();
    }

    IndicatorTimeoutListener(AppTrayController controller ,PaneIndicator indicator) {
        owner = controller;
        this.indicator = indicator;
    }

    private final PaneIndicator indicator;

}
