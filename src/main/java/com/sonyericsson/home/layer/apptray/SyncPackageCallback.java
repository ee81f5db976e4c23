/*
 * Removes a package's apps from the list once the load queue is ready. The change flag is merged
 * into owner.dirty, and only when loadDepth returns to 0 is the list sorted, cleared of empty
 * pages unless dragging, saved and redrawn.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.layer.ResourceReadyCallback;

/**
 * Handles package removal.
 */
final class SyncPackageCallback implements ResourceReadyCallback {

    final ControllerListener listener;
    final String packageName;

    @Override
    public void onQueueReady() {
        AppTrayController owner = listener.owner;
        // removePackage needs no data source, since it only drops entries of this package from the
        // list; true means the list changed.
        boolean numChanges = SyncHelper.removePackage(owner.localSyncable,
                owner.appList.toList(), packageName);
        owner.loading = false;
        owner.dirty |= numChanges;
        owner.loadDepth--;
        if (owner.loadDepth == 0) {
            // The sort runs only for sorted trays; free arrangement keeps the positions left after
            // removal.
            if (owner.dirty) {
                if (owner.sortComparator != null) {
                    owner.appList.sort(owner.sortComparator);
                }
                if (owner.editController == null
                        || !owner.editController.isDragging()) {
                    owner.appList.removeEmptyPages();
                }
                owner.saveApps();
                owner.adapter.notifyDataSetChanged();
                owner.dirty = false;
            } else if (owner.adapter != null) {
                owner.adapter.notifyDataSetChanged();
            }
        }
    }

    SyncPackageCallback(ControllerListener controllerListener, String n) {
        listener = controllerListener;
        packageName = n;
    }
}
