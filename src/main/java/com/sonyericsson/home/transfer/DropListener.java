package com.sonyericsson.home.transfer;

/**
 * Listener that is notified when the Transfer is successfully ended.
 */
public interface DropListener {

    /**
     * Called when a TransferView has finished dropping a view.
     * @param modeDrop the mode that the transfer is ending in. 0 = drop, 1 =
     * cancel , 2 = remove
     */
    void onDrop(int modeDrop);
}
