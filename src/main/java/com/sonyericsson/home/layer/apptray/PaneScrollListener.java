/*
 * Sends each scroll position and range reported by the pane on to the page indicator, so the
 * indicator follows the paging as the pane scrolls.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.layer.PaneIndicator;
import com.sonyericsson.paneview.PaneScrollCallback;

final class PaneScrollListener implements PaneScrollCallback {
    final PaneIndicator indicator;

    PaneScrollListener(AppTrayController controller, PaneIndicator indicator) {
        owner = controller;
        this.indicator = indicator;
    }

    @Override
    public void onScrollPosition(float position, int maxRange) {
        indicator.setPosition(position, maxRange);
    }

    final AppTrayController owner;
}
