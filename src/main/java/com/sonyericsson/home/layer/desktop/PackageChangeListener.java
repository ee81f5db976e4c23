/*
 * Keeps the desktop model in step with package events, syncing items through SyncHelper, saving
 * the desktop when some syncs report a change, and refreshing the pane adapter when one exists.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.iconcache.PackageListener;

import java.util.Collection;
import java.util.Iterator;

final class PackageChangeListener implements PackageListener {

    final DesktopController owner;

    PackageChangeListener(DesktopController controller) {
        owner = controller;
    }

    @Override
    public final void onPackagesUnavailable(String[] packages) {
        boolean handleChange = false;
        for (String pack : packages) {
            boolean handle = SyncHelper.syncRemovedPackage(owner.desktopModel.getItemSyncable(),
                    owner.desktopModel.getInfos(), pack);
            if (handle) {
                handleChange = true;
            }
        }
        if (handleChange && owner.paneAdapter != null) {
            owner.paneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPackageAvailable(String pack) {
        // Syncs through syncListener and internalStore and writes the desktop on change. Every
        // widget from the package is then removed from widgetManager by its app widget id, and the
        // adapter always refreshes.
        Collection items = owner.desktopModel.getInfos();
        boolean handleChange = SyncHelper.syncAvailablePackage(owner.syncListener, items,
                owner.internalStore, pack);
        if (handleChange) {
            DesktopController.writeDesktop(owner);
        }
        if (owner.widgetManager != null) {
            Iterator info = items.iterator();
            while (info.hasNext()) {
                Info winfo = (Info)info.next();
                if ((winfo instanceof WidgetInfo) && winfo.getPackageName().equals(pack)) {
                    WidgetInfo widgetInfo = (WidgetInfo)winfo;
                    owner.widgetManager.removeWidget(widgetInfo.getAppWidgetId());
                }
            }
        }
        if (owner.paneAdapter != null) {
            owner.paneAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onPackageRemoved(String pack) {
        // The write and the refresh happen only when the sync reports a change.
        boolean handleChange = SyncHelper.syncRemovedPackage(owner.syncListener,
                owner.desktopModel.getInfos(), pack);
        if (handleChange) {
            DesktopController.writeDesktop(owner);
            if (owner.paneAdapter != null) {
                owner.paneAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final void onPackageAdded(String pack) {
        Iterator iterator = owner.desktopModel.getInfos().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            Info i = (Info)iterator.next();
            if ((i instanceof WidgetInfo) && i.getPackageName().equals(pack)) {
                WidgetInfo widget = (WidgetInfo)i;
                if (widget.getAppWidgetId() == 0) {
                    DesktopController.postWidgetUpdate(owner, widget);
                }
            }
        } while (true);
    }
}
