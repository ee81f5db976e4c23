package com.sonyericsson.home.transfer;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;

/**
 * Describes the receiving end of a transfer. is normally implemented by the
 * view that is the base of the move operation.
 */
public interface TransferStarter {

    /**
     * Called by a TransferView when a user has moved and dropped a view outside
     * the viewgroup containing the original view. This is usually implemented in
     * the view that has transferred a view, and it can then deiced how to react
     * on this. is called on both successful and cancelled drops.
     * @param originalView The original view that was dragged.
     * @param effect The effect that was associated with the drop.
     * @return The effect to play. Null for no effect
     */
    OverlayEffect onTransferStart(View originalView, OverlayEffect effect);

    /**
     * Called when a drop has been made. The original view should either be
     * re-added or removed accordingly.
     */
    void onTransferCancel();
}
