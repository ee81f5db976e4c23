/*
 * Callbacks from FolderNameDialog for edits, confirmation with a result Bundle, cancellation and
 * dismissal.
 */
package com.sonyericsson.home.layer.folder;

import android.app.Dialog;
import android.os.Bundle;

public interface FolderNameDialogListener {
    void onCancel();

    void onConfirmed(Bundle bundle);

    void onDismissed(Dialog dialog);

    void onNameChanged(String str);
}
