package com.sonyericsson.home;

import android.os.Bundle;

import com.sonyericsson.home.transfer.DropListener;

/**
 * Dialog callback that completes or cancels a transfer.
 */
final class TransferDialogCallback implements DialogResultListener {

    /**
     * The target launcher.
     */
    final LauncherActions launcher;

    /**
     * The item being placed.
     */
    final DropListener item;

    /**
     * Create new callback.
     *
     * @param launcher Target launcher.
     * @param item Item getting placed.
     */
    TransferDialogCallback(LauncherActions launcher, DropListener item) {
        this.launcher = launcher;
        this.item = item;
    }

    @Override
    public final void onCancelled() {
        // Cancelling still hands the item to the host, but with false, so the transfer is not
        // completed.
        launcher.host.placeItem(item, false);
    }

    @Override
    public final void onResult(Bundle extras) {
        // Any result completes the transfer, even null extras.
        launcher.host.placeItem(item, true);
    }
}
