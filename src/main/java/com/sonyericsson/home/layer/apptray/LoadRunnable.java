/*
 * Runs once the data source is ready, after the stored root has been read. A version 1 root is
 * turned into a PagedList and validated; no root, another version or a null result instead builds
 * a default list from the customization sources. The default list is populated with remoteSyncable
 * as a first run, and a stored list with localSyncable.
 */
package com.sonyericsson.home.layer.apptray;

import android.net.Uri;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.util.PagedList;
import com.sonyericsson.xhome.R;

/**
 * Loads data if it exists otherwise create an empty paged list.
 */
final class LoadRunnable implements Runnable {
    LoadRunnable(ReadCompletedCallback readCallback, Root root1) {
        callback = readCallback;
        root = root1;
    }

    final ReadCompletedCallback callback;
    final Root root;

    @Override
    public void run() {
        PagedList apps = null;
        if (root != null) {
            // A root without a version gives -1 and is treated like a missing one.
            final int version = root.getInt("version", -1);
            if (version == 1) {
                Class<?> type = PagedList.class;
                Object data = NodeManager.toObject(type, root.getChild(type));
                data = HomeScreenSettings.validatePagedList(data);
                apps = (PagedList)data;
            }
        }
        if (apps == null) {
            int rows = HomeScreenSettings.getAppTrayGridSize();
            int columns = HomeScreenSettings.getAppTrayColumns();
            // The empty list uses the same page size as the controller, rows times columns.
            apps = new PagedList(rows * columns);
            AppTrayLayer customizer = new AppTrayLayer(callback.owner.context, apps,
                            callback.owner.dataSource);
            // Default apps come from the system file, or the bundled resource if that fails.
            // Custom apps then come from the provider URI, or the bundled custom resource.
            if (!customizer.loadFromFile(
                    "/etc/customization/settings/com/sonyericsson/home/default_settings_apptray.xml")) {
                customizer.loadFromResource(R.xml.default_settings_apptray, false);
            }
            Uri settingsUri = AppTrayController.SETTINGS_URI;
            if (!customizer.loadFromUri(settingsUri, true)) {
                customizer.loadFromResource(R.xml.custom_settings_apptray, true);
            }
            // The default order from settings is stored so that the next show picks it up.
            callback.owner.saveSortOrder(HomeScreenSettings.getAppTraySortOrder());
            callback.owner.dataSource.saveState();
            // The first-run flag makes populate save the new list straight away.
            callback.owner.populate(apps, callback.owner.remoteSyncable, true);
        } else {
            callback.owner.populate(apps, callback.owner.localSyncable, false);
        }
    }
}
