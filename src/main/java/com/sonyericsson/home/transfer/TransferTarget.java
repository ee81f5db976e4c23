package com.sonyericsson.home.transfer;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;

/**
 * An implementation of an item that can receive a transfer of a view. It being a
 * TransferView child. It can be registered by adding it as is or tag the view
 * with TAG_KEY with a weak reference to a transfertarget i the view is not a
 * TransferTarget
 */
public interface TransferTarget {

    /**
     * Gives information whether the transfertarget can accept the view or not.
     * @param draggedView The view that is being dragged.
     * @param xPosition The current x-location of the view.
     * @param yPosition The current y-location of the view.
     * @param effect The current visualization of the transfer.
     * @return True if the drop is allowed according to the target.
     */
    boolean acceptTransfer(View draggedView, int xPosition, int yPosition, OverlayEffect effect);

    /**
     * Called by the dragginview when the item is dropped over the target.
     * Identical to arrive with an item type that does not accept the view being
     * dropped.
     * @param draggedView The view that was.
     * @param effect The effect that accompany the dropped view.
     * @param dropListener The droplistener that gets information about when the
     *            drop has completed.
     */
    void onTransferOver(View draggedView, OverlayEffect effect, DropListener dropListener);

    /**
     * Informs that the view in this container that is being dragged has been
     * moved so that the target is no longer, valid or selected.
     * @param effect The effect that is currently used by the dragging view that
     *            should be removed.
     */
    void onTransferMove(OverlayEffect effect);

}
