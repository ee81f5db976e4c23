package com.sonyericsson.home.transfer;

import android.view.View;

/**
 * Listener for a single transfer, usually used to perform an action when the
 * Transferview starts and ends a transfer.
 */
public interface TransferListener {

    /**
     * Called when a transfer is started.
     * @param view The view that was dragged.
     */
    void onTransferStart(View view);

    /**
     * Called when a transfer is finished.
     */
    void onTransferEnd();
}
