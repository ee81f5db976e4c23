package com.sonyericsson.home.layer.trashcan;

/**
 * Callbacks from the trashcan view.
 */
public interface TrashcanListener {
    /** Called whenever the lid rotation crosses its closed position. */
    void onThresholdCrossed();

    /** Called when the lid has settled closed after an item was dropped. */
    void onItemTrashed();

    /** Called when the lid has settled open. */
    void onHoverEnter();
}
