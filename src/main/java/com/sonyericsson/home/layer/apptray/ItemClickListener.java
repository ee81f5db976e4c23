/*
 * Handles taps on tray items, and does nothing without callbacks. In edit mode the tapped app is
 * passed to addItem; otherwise its on-screen bounds are filled into a pooled Rect and passed with
 * the item to startDrag, after which HomeScreenSettings may close the tray.
 */
package com.sonyericsson.home.layer.apptray;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.util.RectPool;

final class ItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView list, View v, int pos, long id) {
        if (owner.callbacks != null) {
            // The adapter item at pos is used as an Info, and cast to ActivityInfo when it is
            // added in edit mode.
            Info item = (Info)list.getAdapter().getItem(pos);
            if (owner.editController.isDragging()) {
                owner.callbacks.addItem((ActivityInfo)item);
            } else {
                final Rect rect = RectPool.obtain();
                v.getGlobalVisibleRect(rect);
                owner.callbacks.startDrag(item, rect);
                HomeScreenSettings.autoCloseAppTray(owner);
            }
        }
    }

    ItemClickListener(AppTrayController controller) {
        owner = controller;
    }
    final AppTrayController owner;
}
