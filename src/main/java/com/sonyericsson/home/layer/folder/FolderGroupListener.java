/*
 * Passes group data events to the folder presenter. A general change refreshes its group, a change
 * to the open folder's group invalidates it, and removal of the presenter's group dismisses it.
 */
package com.sonyericsson.home.layer.folder;

import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.layer.InfoGroupListener;

import java.util.UUID;

final class FolderGroupListener implements InfoGroupListener {
    final FolderController layer;

    FolderGroupListener(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final void onChanged() {
        this.layer.folderPresenter.updateGroup();
    }

    @Override
    public final void onGroupChanged(UUID groupId) {
        // The UUIDs are compared only while the folder is open.
        if (this.layer.folderPresenter.isOpen() && this.layer.folderPresenter.getGroup().getUuid().equals(groupId)) {
            this.layer.folderPresenter.invalidateIfOpen();
        }
    }

    @Override
    public final void onGroupRemoved(UUID groupId) {
        InfoGroup group = this.layer.folderPresenter.getGroup();
        // groupId is the receiver of equals, so a group whose UUID is null gives false instead of
        // throwing.
        if (group != null && groupId.equals(group.getUuid())) {
            this.layer.folderPresenter.dismiss();
        }
    }
}
