/*
 * Reacts to model changes by refreshing the pane adapter, when one exists, and saving the desktop;
 * group changes and group removals are ignored.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.layer.InfoGroupListener;

import java.util.UUID;

final class DesktopDataListener implements InfoGroupListener {

    final DesktopController owner;

    DesktopDataListener(DesktopController controller) {
        owner = controller;
    }

    @Override
    public final void onGroupChanged(UUID uuid) {
    }

    @Override
    public final void onGroupRemoved(UUID uuid) {
    }

    @Override
    public final void onChanged() {
        if (owner.paneAdapter != null) {
            owner.paneAdapter.notifyDataSetChanged();
        }
        // The desktop is saved even when no adapter exists.
        DesktopController.writeDesktop(owner);
    }
}
