/*
 * Reacts to touch mode changes of the view tree: on leaving touch mode it blocks focus for the
 * transfer view's descendants, then lets the activity update its touch mode state.
 */
package com.sonyericsson.home;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class TouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {

    final HomeActivity activity;

    TouchModeListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTouchModeChanged(boolean isInTouchMode) {
        // activity.inTouchMode is read here, before HomeActivity.updateTouchMode is called.
        if (!isInTouchMode && activity.inTouchMode) {
            activity.transferView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        HomeActivity.updateTouchMode(activity);
    }
}
