/*
 * Carries the dragged view, its overlay effect and the original drop listener until the trashcan
 * callback answers a drop request, then passes that answer to the manager's onDrop.
 */
package com.sonyericsson.home.layer.trashcan;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.DropListener;

final class TrashcanDropCallback implements DropListener {
    final TrashcanDropTarget parent;
    final OverlayEffect dragCallback;
    final DropListener dropCallback;
    final View view;

    TrashcanDropCallback(final TrashcanDropTarget parent, final View view,
            final OverlayEffect dragCallback, final DropListener dropCallback) {
        this.parent = parent;
        this.view = view;
        this.dragCallback = dragCallback;
        this.dropCallback = dropCallback;
    }

    @Override
    public void onDrop(final int index) {
        // The index is the drop result: the manager treats 1 as accepting the drop and any other
        // value as cancelling it.
        parent.manager.onDrop(view, dragCallback, dropCallback, index);
    }
}
