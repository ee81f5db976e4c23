/*
 * Connects the drag-and-drop transfer framework to the folder presenter. acceptTransfer passes the
 * dragged view's hit rectangle and y position to the presenter, onTransferMove clears the
 * presenter's state, and onTransferOver gives the presenter the dropped view's info, the overlay
 * effect and the drop listener.
 */
package com.sonyericsson.home.layer.folder;

import android.graphics.Rect;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.util.RectPool;

final class FolderDropTarget implements TransferTarget {
    final FolderController layer;

    FolderDropTarget(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final boolean acceptTransfer(View transferred, int x, int y, OverlayEffect effect) {
        boolean ok;
        // The rectangle comes from a shared pool and goes back before returning, so onDragMove
        // must not keep a reference to it.
        Rect bounds = RectPool.obtain();
        transferred.getHitRect(bounds);
        this.layer.folderPresenter.onDragMove(bounds, y);
        // Every transfer is accepted, wherever it is.
        ok = true;
        RectPool.recycle(bounds);
        return ok;
    }

    @Override
    public final void onTransferMove(OverlayEffect effect) {
        this.layer.folderPresenter.clear();
    }

    @Override
    public final void onTransferOver(View transferred, OverlayEffect effect, DropListener dropListener) {
        this.layer.folderPresenter.drop(IconViewFactory.getInfo(transferred), effect, dropListener);
    }
}
