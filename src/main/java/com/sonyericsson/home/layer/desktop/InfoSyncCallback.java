/*
 * Sync callback for the desktop. Added infos are ignored and reported as not handled. A removed
 * info is passed to the model's removeFirstInfo, the listener is told the item changed, and true
 * is returned.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;

final class InfoSyncCallback implements SyncHelper.Syncable {

    final DesktopController desktop;

    InfoSyncCallback(DesktopController desktop) {
        this.desktop = desktop;
    }

    @Override
    public final boolean onInfoAdded(Info info) {
        return false;
    }

    @Override
    public final boolean onInfoRemoved(Info info) {
        desktop.desktopModel.removeFirstInfo(info);
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onItemChanged(info);
        }
        return true;
    }
}
