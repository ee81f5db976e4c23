/*
 * Starts dragging a desktop item on long click unless the desktop is locked.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;
import android.widget.AdapterView;

import com.quadania.preferences.HomeScreenSettings;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener{

    final DesktopController owner;

    ItemLongClickListener(DesktopController controller) {
        owner = controller;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View v, int position, long l) {
        boolean drag = false;
        if (!HomeScreenSettings.isDesktopLocked) {
            // With no drag running, the view is detached and the next animation skipped, then the
            // item is removed from the model into savedItem before the adapter refreshes and the
            // transfer begins.
            if (!owner.transferTarget.isDragging()) {
                owner.itemViewListener.onViewDetached(position, v);
                owner.rendererFactory.skipNextAnimation();
                owner.savedItem = owner.desktopModel.removeAt(position);
                owner.paneAdapter.notifyDataSetChanged();
                owner.transferTarget.beginTransfer(owner.transferCallback, v, owner.paneView);
                if (owner.desktopListener != null) {
                    DesktopItemListener listener = owner.desktopListener;
                }
            }
            // The long click counts as handled whenever the desktop is unlocked, even when a drag
            // was already running.
            drag = true;
        }
        return drag;
    }
}
