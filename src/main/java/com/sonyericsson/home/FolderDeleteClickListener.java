/*
 * Handles both buttons of the folder delete confirmation built in FolderCallbacks.showDialog. The
 * positive button reports onResult(null) and any other button reports onCancelled. In both cases
 * mDeleteHandled is set before the dialog is dismissed, so FolderDismissListener, which runs on
 * that dismiss, does not report a second cancel.
 */
package com.sonyericsson.home;

import android.content.DialogInterface;

/**
 * Folder dialog click listener.
 */
final class FolderDeleteClickListener implements DialogInterface.OnClickListener {

    final DialogResultListener mDialogCallbacks;
    final FolderCallbacks mFolderCallbacks;

    /**
     * Creates a new instance.
     *
     * @param folderCallbacks The Folder callbacks.
     * @param dialogCallbacks The Dialog callbacks.
     */
    /*package*/FolderDeleteClickListener(FolderCallbacks folderCallbacks,
            DialogResultListener dialogCallbacks) {
        super();
        mFolderCallbacks = folderCallbacks;
        mDialogCallbacks = dialogCallbacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                mDialogCallbacks.onResult(null);
                mFolderCallbacks.mDeleteHandled = true;
                dialog.dismiss();
                break;
            default:
                mDialogCallbacks.onCancelled();
                mFolderCallbacks.mDeleteHandled = true;
                dialog.dismiss();
                break;
        }
    }

}
