package com.sonyericsson.home.transfer;

/**
 * Interface for handling focus in TransferView
 */
public interface FocusHandler {

    /**
     * Called when a request focus event comes from the descendants of TransferView.
     * If focus is consumed returning true, false should be returned if further
     * processing should be made.
     *
     * @return True if focus is consumed.
     */
    boolean onRequestFocus();

    /**
     * Called when a unhandled move event comes from the descendants of TransferView.
     * If focus is consumed returning true, false should be returned if further
     * processing should be made.
     *
     * @param direction The view focus direction.
     * @return True if focus is consumed.
     */
    boolean onUnhandledMove(int direction);
}
