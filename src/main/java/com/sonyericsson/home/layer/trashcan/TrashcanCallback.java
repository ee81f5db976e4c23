package com.sonyericsson.home.layer.trashcan;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.transfer.DropListener;

/**
 * A callback receiving trashcan events.
 */
public interface TrashcanCallback {
    /**
     * Called when an item is dropped on the trashcan.
     * @param info The Info associated with the dropped item.
     * @param callback {@link DropListener} to notify when the info has been
     *            dropped or cancelled: With 1 if the {@link TrashcanManager}
     *            should start trashing the item, or another value if dropping
     *            was cancelled.
     */
    void onDropRequested(Info info, DropListener callback);

    /**
     * Called when a drag over the trashcan has ended.
     */
    void onDragEnd();
}
