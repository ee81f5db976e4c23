/*
 * Stage layer callbacks for the home activity. Selecting an item dispatches it, and dropping one
 * launches it as storage 1 and records a start for activities. A name request opens the
 * create-folder dialog, whose answer goes to the stage's name callback. Drag start shows the stage
 * layer view as the overlay, while drag end and finish hand over to the home screen settings
 * helpers.
 */
package com.sonyericsson.home;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.desktop.DesktopController;
import com.sonyericsson.home.layer.stage.StageCallback;
import com.sonyericsson.home.layer.stage.StageNameCallback;
import com.sonyericsson.xhome.R;

final class StageListener implements StageCallback {

    final HomeActivity activity;

    StageListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFinish() {
        DesktopController desktopLayer = activity.desktopLayer;

        HomeScreenSettings.onActionBarShortPress();
    }

    @Override
    public final void onItemSelected(Info info) {
        HomeActivity.dispatchInfo(activity, info);
    }

    @Override
    public final void onItemDrop(Info info, Object bundle) {
        activity.actionDispatcher.launchInfo(info, 1, bundle);
        // Only activities are recorded, with start type 4.
        if (info instanceof ActivityInfo) {
            activity.statistics.recordStart((ActivityInfo) info, 4);
        }
    }

    @Override
    public final void setCallback(StageNameCallback callback) {
        StageDialogCallback cb = new StageDialogCallback(this, callback);
        activity.actionDispatcher.showCreateFolderDialog(cb);
    }

    @Override
    public final void onDragStart() {
        // The found view is stored in overlayView before it is shown.
        activity.overlayView = activity.findViewById(R.id.stage_layer);
        HomeScreenSettings.showView(activity.overlayView);
    }

    @Override
    public final void onDragEnd() {
        DesktopController desktopLayer = activity.desktopLayer;

        HomeScreenSettings.showMenuDialog();

        // Vibration follows the menu dialog call.
        HomeScreenSettings.vibrateForEvent(activity);
    }

}
