/*
 * Passes the share dialog's show and dismiss events to the owner's current DialogListener, reading
 * it at each event so that a listener set or cleared later takes effect.
 */
package com.sonyericsson.home.layer.appshare;

import android.content.DialogInterface;

/**
 * Tells the dialog listener when the share dialog shows and goes.
 */
final class AppShareDialogListener implements DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener {

    final AppShareDialog owner;

    AppShareDialogListener(AppShareDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Null before setListener is called and after AppShareDialog.destroy has run.
        if (owner.listener != null) {
            owner.listener.onDialogShown(dialog);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.listener != null) {
            owner.listener.onDialogDismissed(dialog);
        }
    }
}
