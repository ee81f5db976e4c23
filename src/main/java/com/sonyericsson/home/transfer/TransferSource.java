package com.sonyericsson.home.transfer;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;

/**
 * Describes a view that can start to transfer a dragged view.
 */
public interface TransferSource {

    /**
     * Starts a new transfer.
     * @param transferStarter The item that requests the transfer.
     * @param view The view that will be transfered.
     * @param originView The origin view for this transfer.
     * @return The effect that should be drawn while the items transfer.
     */
    OverlayEffect beginTransfer(TransferStarter transferStarter, View view, View originView);

    /**
     * Cancels any ongoing transfers.
     */
    void cancelTransfer();

    /**
     * Checks if a view is dragged.
     * @param view the view to search for.
     * @return true if the view is being dragged.
     */
    boolean isDraggingView(View view);

    /**
     * @return if any view is being dragged.
     */
    boolean isDragging();
}
