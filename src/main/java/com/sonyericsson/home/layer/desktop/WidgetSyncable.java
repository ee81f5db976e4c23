/*
 * Sync callback limited to widgets. Removed infos that are WidgetInfo or AdvWidgetInfo remove the
 * first matching desktop item from the owner and are reported as handled. Other removed infos and
 * all additions return false.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.data.WidgetInfo;

/**
 * Syncable for widget items.
 */
final class WidgetSyncable implements SyncHelper.Syncable {

    final DesktopModelManager owner;

    WidgetSyncable(DesktopModelManager modelManager) {
        super();
        owner = modelManager;
    }

    @Override
    public boolean onInfoAdded(Info info) {
        return false;
    }

    @Override
    public boolean onInfoRemoved(Info info) {
        // Other info types leave the model unchanged, unlike ItemSyncable, which removes items for
        // any info.
        if (info instanceof WidgetInfo || info instanceof AdvWidgetInfo) {
            owner.removeFirstInfo(info);
            return true;
        }
        return false;
    }

}
