/*
 * A pair of callbacks a layer's host receives, each passing the dialog itself, so a dismissal can
 * be matched to the dialog that was shown.
 */
package com.sonyericsson.home.layer.customize;

import android.content.DialogInterface;

/**
 * Told when a dialog of a layer is shown and dismissed, so the host can keep track of the one
 * dialog that is up.
 */
public interface DialogListener {

    void onDialogShown(DialogInterface dialog);

    void onDialogDismissed(DialogInterface dialog);
}
