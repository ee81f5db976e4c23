/*
 * Starts dragging a folder item on a long press unless the desktop is locked; the returned flag
 * tells the adapter view whether the press was consumed.
 */
package com.sonyericsson.home.layer.folder;

import android.view.View;
import android.widget.AdapterView;

import com.quadania.preferences.HomeScreenSettings;

final class FolderItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final FolderController layer;

    FolderItemLongClickListener(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long index) {
        boolean dragged;
        // When the desktop is locked, false is returned, so no drag starts and the long press is
        // not consumed.
        if (!HomeScreenSettings.isDesktopLocked) {
            HomeScreenSettings.layoutAppTrayPane(view);
            dragged = this.layer.folderPresenter.startDrag(view, position);
        } else {
            dragged = false;
        }
        return dragged;
    }
}
