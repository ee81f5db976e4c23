/*
 * Syncs the list with a package that became available, once its activity infos are ready. Changes
 * are collected in owner.dirty and applied only by the last outstanding sync, when loadDepth falls
 * to 0: sort, drop empty pages unless dragging, save and redraw.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.layer.ResourceReadyCallback;

/**
 * Syncs the tray with a package that became available.
 */
final class ResortCallback implements ResourceReadyCallback {
    ResortCallback(ControllerListener controllerListener, String n) {
        listener = controllerListener;
        packageName = n;
    }

    final ControllerListener listener;
    final String packageName;

    @Override
    public void onQueueReady() {
        AppTrayController owner = listener.owner;
        // syncPackage compares the list with the data source's entries for this package; true
        // means the list changed.
        boolean numChanges = SyncHelper.syncPackage(owner.localSyncable,
                owner.appList.toList(), owner.dataSource, packageName);
        owner.loading = false;
        owner.dirty |= numChanges;
        owner.loadDepth--;
        // For example, two events raise loadDepth to 2; the first callback brings it to 1 and does
        // nothing more, and the second applies the combined dirty flag.
        if (owner.loadDepth == 0) {
            if (owner.dirty) {
                if (owner.sortComparator != null) {
                    owner.appList.sort(owner.sortComparator);
                }
                // Empty pages are kept while the user is dragging in edit mode.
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
}
