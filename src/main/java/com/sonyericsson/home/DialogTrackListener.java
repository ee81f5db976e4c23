/*
 * Keeps at most one dialog recorded in activity.dialog: showing a dialog dismisses the one
 * recorded before it, and a dismissal clears the record only for the recorded dialog.
 */
package com.sonyericsson.home;

import android.app.Dialog;
import android.content.DialogInterface;

import com.sonyericsson.home.layer.customize.DialogListener;

final class DialogTrackListener implements DialogListener {

    final HomeActivity activity;

    DialogTrackListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDialogDismissed(DialogInterface dialog) {
        // The identity check keeps a late dismissal of an older dialog from clearing the newer
        // one.
        if (activity.dialog == dialog) {
            activity.dialog = null;
        }
    }

    @Override
    public final void onDialogShown(DialogInterface dialog) {
        // Close old dialog if necessary
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        // Throws ClassCastException for a DialogInterface that is not a Dialog.
        activity.dialog = (Dialog) dialog;
    }
}
