/*
 * Completes or abandons a drop onto a stage item that is not a folder, once the user answers the
 * folder-name prompt. A name builds a new group that holds the drop target and the dragged item,
 * then finishes the drop. Dismissing the prompt cancels the drag. Either way the stage stops
 * waiting for a name.
 */
package com.sonyericsson.home.layer.stage;

import android.view.View;

import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.transfer.DropListener;

/**
 * Deferred drop callback.
 */
final class FolderNameCallback implements StageNameCallback {
    final StageDragListener dragListener;

    final DropListener transferHandle;

    final View view;

    FolderNameCallback(StageDragListener dragListener, View transferView, DropListener dropCallback) {
        this.dragListener = dragListener;
        this.view = transferView;
        this.transferHandle = dropCallback;
    }

    @Override
    public void onDismiss() {
        dragListener.cancelDrag(transferHandle);
        dragListener.stage.awaitingFolderName = false;
    }

    @Override
    public void onNameChanged(String title) {
        InfoGroup infoGroup = new InfoGroup(title);
        // The target is removed from the stage model first, and placeAtHint then puts the new
        // group into the hint's slot.
        dragListener.stage.items.removeItem(dragListener.stage.dragTarget);
        dragListener.stage.layerManager.addInfoLast(infoGroup, dragListener.stage.dragTarget);
        dragListener.stage.layerManager.addInfoLast(infoGroup, dragListener.stage.draggedInfo);
        dragListener.stage.items.placeAtHint(infoGroup);
        dragListener.finishDrop(view, transferHandle);
        dragListener.stage.awaitingFolderName = false;
    }
}
