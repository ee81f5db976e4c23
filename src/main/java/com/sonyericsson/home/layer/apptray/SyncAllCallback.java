/*
 * Adds the visible activities of a newly added package once their infos are ready. The result is
 * merged into owner.dirty, and only the callback that brings loadDepth back to 0 sorts, removes
 * empty pages, saves and refreshes the adapter.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.layer.ResourceReadyCallback;

/**
 * Syncs the tray with the visible activities of an added package.
 */
final class SyncAllCallback implements ResourceReadyCallback {
    SyncAllCallback(ControllerListener controllerListener, String n) {
        listener = controllerListener;
        packageName = n;
    }

    final ControllerListener listener;
    final String packageName;

    @Override
    public void onQueueReady() {
        AppTrayController owner = listener.owner;
        // syncInfos compares the list against the visible activities for this package only; true
        // means something was added or removed.
        boolean numChanges = SyncHelper.syncInfos(owner.localSyncable,
                owner.appList.toList(),
                owner.dataSource.getVisibleActivitiesForPackage(packageName));
        owner.loading = false;
        owner.dirty |= numChanges;
        owner.loadDepth--;
        if (owner.loadDepth == 0) {
            // Without any change in the batch, only the adapter is refreshed.
            if (owner.dirty) {
                if (owner.sortComparator != null) {
                    owner.appList.sort(owner.sortComparator);
                }
                if (owner.editController == null
                        || !owner.editController.isDragging()) {
                    owner.appList.removeEmptyPages();
                }
                // saveApps writes only after populate has run and outside safe mode.
                owner.saveApps();
                owner.adapter.notifyDataSetChanged();
                owner.dirty = false;
            } else if (owner.adapter != null) {
                owner.adapter.notifyDataSetChanged();
            }
        }
    }
}
