/*
 * Builds the stage item list that is handed to initViews. A root with version 1 is deserialized
 * directly. With no root or any other version, defaults come from the customization file or the
 * bundled resource, and custom settings come from the content URI or a resource. The parsed infos
 * are then sent to the icon cache, the registry state is saved, and the list is flagged as
 * modified so it gets written back.
 */
package com.sonyericsson.home.layer.stage;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.xhome.R;

import java.util.ArrayList;

/**
 * Stage load runnable.
 */
final class LoadStageRunnable implements Runnable {
    final Root root;

    final StageReadCallback callback;

    LoadStageRunnable(StageReadCallback callback, Root root) {
        this.callback = callback;
        this.root = root;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        // The read has completed, so onDestroy has no task left to cancel.
        callback.stage.readHandle = null;
        ArrayList<Info> list = null;

        if (root != null) {
            int version = root.getInt("version", -1);
            if (version == 1) {
                list = (ArrayList<Info>)NodeManager.toObject(
                        ArrayList.class, root.getChild(ArrayList.class));
            }
        }

        boolean modified = false;
        if (list == null) {
            modified = true;
            list = new ArrayList<Info>(4);
            StageXmlHandler parser = new StageXmlHandler(callback.stage.context, list,
                    callback.stage.layerManager, callback.stage.settingsStore);
            if (!parser.loadFromFile(
                    "/etc/customization/settings/com/sonyericsson/home/default_settings_stage.xml")) {
                parser.loadFromResource(R.xml.default_settings_stage, false);
            }
            if (!parser.loadFromUri(StageController.stageSettingsUri, true)) {
                parser.loadFromResource(R.xml.custom_settings_stage, true);
            }

            callback.stage.layerManager.sendAllInfos(callback.stage.layoutStore);
            callback.stage.settingsStore.saveState();
        }

        callback.stage.initViews(list, modified);
    }
}
