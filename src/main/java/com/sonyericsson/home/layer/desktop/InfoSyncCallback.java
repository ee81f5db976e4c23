package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper$Syncable;

final class InfoSyncCallback implements SyncHelper$Syncable {

    final DesktopController desktop;

    InfoSyncCallback(DesktopController desktop) {
        this.desktop = desktop;
    }

    @Override
    public final boolean isSyncNeeded(Info info) {
        return false;
    }

    @Override
    public final boolean onSync(Info info) {
        desktop.desktopModel.removeInfo(info);
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onItemChanged(info);
        }
        return true;
    }
}
