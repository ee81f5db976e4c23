/*
 * Implements ChangeListener by invalidating the folder presenter, so any reported change redraws
 * the folder.
 */
package com.sonyericsson.home.layer.folder;

final class FolderInvalidator implements ChangeListener {
    final FolderController layer;

    FolderInvalidator(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final void onChanged() {
        this.layer.folderPresenter.invalidate();
    }
}
