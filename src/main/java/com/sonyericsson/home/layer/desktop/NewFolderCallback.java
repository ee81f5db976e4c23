/*
 * Finishes a drop onto a non-group item once the desktop listener replies. onMessage builds a new
 * InfoGroup from the message, adds the pending target's info and then the saved item's info to it,
 * places it at the hint in place of the target and completes the drop. onReady cancels the drop.
 * Both paths reset the controller's initialized flag, which was set when the wait began.
 */
package com.sonyericsson.home.layer.desktop;

import android.util.Log;
import android.view.View;

import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.transfer.DropListener;

final class NewFolderCallback implements StatusListener {

    final DesktopDragHandler handler;

    final View view;

    final DropListener dragEvent;

    NewFolderCallback(DesktopDragHandler h, View v, DropListener e) {
        handler = h;
        view = v;
        dragEvent = e;
    }

    @Override
    public final void onReady() {
        handler.onDropCancelled(dragEvent);
        handler.desktop.initialized = false;
    }

    @Override
    public final void onMessage(String message) {
        // Without a saved item there is nothing to merge, so it falls back to cancelling.
        if (handler.desktop.savedItem == null) {
            Log.w("DesktopController", "mPickedUpItem is null");
            onReady();
        } else {
            InfoGroup newGroup = new InfoGroup(message);
            // The target item is removed from the model before the new group is placed at the
            // hint.
            handler.desktop.desktopModel.removeItem(handler.desktop.pendingItem);
            handler.desktop.layerManager.addInfoLast(newGroup,
                    handler.desktop.pendingItem.getInfo());
            handler.desktop.layerManager.addInfoLast(newGroup,
                    handler.desktop.savedItem.getInfo());
            DesktopItem item = new DesktopItem(newGroup, new DesktopRect());
            handler.desktop.desktopModel.addAtHint(item);
            handler.onItemDropped(view, dragEvent);
            handler.desktop.initialized = false;
        }
    }
}
