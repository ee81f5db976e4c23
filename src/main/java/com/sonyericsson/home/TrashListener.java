/*
 * Trashcan callbacks for the home activity. Ending a drag dispatches the info held by the
 * trashcan. When the activity is marked active, it also shows the action bar, hides the trashcan
 * and clears that mark. A drop request goes to transferInfo with the item layer, which asks for
 * confirmation before placing a non-empty folder.
 */
package com.sonyericsson.home;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.trashcan.TrashcanCallback;
import com.sonyericsson.home.transfer.DropListener;

final class TrashListener implements TrashcanCallback {

    final HomeActivity activity;

    TrashListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDragEnd() {
        // The trashcan layer can be null, so both uses check it.
        if (activity.trashcanLayer != null) {
            Info info = activity.trashcanLayer.getInfo();
            if (info != null) {
                HomeActivity.dispatchInfo(activity, info);
            }
        }
        // The active flag makes this teardown run once until the flag is set again.
        if (activity.active) {
            HomeScreenSettings.setActionBarVisible(true);

            if (activity.trashcanLayer != null) {
                activity.trashcanLayer.hide();
            }

            activity.active = false;
        }
    }

    @Override
    public final void onDropRequested(Info info, DropListener listener) {
        activity.actionDispatcher.transferInfo(activity.itemLayer,
                info, listener);
    }
}
