/*
 * Folder layer callbacks for the home activity. Closing hides the folder layer. A drop launches
 * the item as storage 2 and records a start for activities. A group change updates the desktop
 * and, when present, the stage layer. On close the rename dialog is shown, and its
 * FolderCloseCallback ends the close animation once the dialog is answered or cancelled.
 */
package com.sonyericsson.home;

import android.graphics.Rect;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.layer.folder.AnimationEndListener;
import com.sonyericsson.home.layer.folder.FolderListener;

final class HomeFolderListener implements FolderListener {

    final HomeActivity activity;

    HomeFolderListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClosed() {
        activity.folderLayer.hideFolder(true);
    }

    @Override
    public final void onDrop(Info dropped, Rect bounds) {
        activity.actionDispatcher.launchInfo(dropped, 2, bounds);
        // Only activity drops are recorded, with start type 8; folders and other items are
        // launched without a record.
        if (dropped instanceof ActivityInfo) {
            activity.statistics.recordStart((ActivityInfo) dropped, 8);
        }
    }

    @Override
    public final void onGroupChanged(InfoGroup group) {
        activity.desktopLayer.placeInfoGroup(group);

        // The stage layer may be absent, so it is updated only when it exists.
        if (activity.stageLayer != null) {
            activity.stageLayer.updateGroup(group);
        }
    }

    @Override
    public final void onAnimateClose(InfoGroup group, AnimationEndListener callback,
            boolean animate) {
        // With a null group no dialog is shown and the callback is not called.
        if (group != null) {
            String folderName = group.getName();
            String newName;
            // An animated close passes the activity's pending layer name as the dialog text;
            // otherwise the folder's current name is passed.
            if (animate) {
                newName = activity.pendingLayerName;
            } else {
                newName = folderName;
            }

            FolderCloseCallback closeCallback = new FolderCloseCallback(this, callback);
            activity.actionDispatcher.showRenameFolderDialog(group, newName, closeCallback);
        }
    }
}
