package com.sonyericsson.home;

import android.view.View;

/**
 * Home button click delegate for activating on click events.
 */
final class HomeClickListener implements View.OnClickListener {

    /**
     * The activity.
     */
    final HomeActivity activity;

    /**
     * Creates a new listener.
     *
     * @param activity The Home activity.
     */
    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored while the folder layer is open, so the button acts only when no
        // folder is showing.
        if (!activity.folderLayer.isOpen()) {
            HomeActivity.handleButtonClick(activity);
        }
    }
}
