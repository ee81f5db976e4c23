/*
 * State change listener that forwards every state change to HomeActivity.handleStateChange for its
 * activity.
 */
package com.sonyericsson.home;

import com.sonyericsson.util.StateChangeListener;

final class HomeUpdateListener implements StateChangeListener {

    final HomeActivity activity;

    HomeUpdateListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStateChanged() {
        HomeActivity.handleStateChange(activity);
    }
}
