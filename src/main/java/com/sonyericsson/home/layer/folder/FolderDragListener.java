/*
 * Relays transfer events to the folder presenter: a start calls endDrag with the drag view and
 * returns the overlay effect unchanged, and a cancel clears the dragged item.
 */
package com.sonyericsson.home.layer.folder;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.TransferStarter;

final class FolderDragListener implements TransferStarter {
    final FolderController owner;

    FolderDragListener(FolderController controller) {
        this.owner = controller;
    }

    @Override
    public OverlayEffect onTransferStart(View dragView, OverlayEffect effect) {
        owner.folderPresenter.endDrag(dragView, effect);
        return effect;
    }

    @Override
    public void onTransferCancel() {
        owner.folderPresenter.clearDragged();
    }
}
