package com.sonyericsson.home;

import android.content.DialogInterface;

/**
 * Folder dialog cancel listener.
 */
final class FolderCancelListener implements DialogInterface.OnCancelListener {

    final DialogResultListener mDialogCallbacks;
    final FolderCallbacks mFolderCallbacks;

    /**
     * Creates a new instance.
     *
     * @param folderCallbacks The Folder callbacks.
     * @param dialogCallbacks The Dialog callbacks.
     */
    /*package*/FolderCancelListener(FolderCallbacks folderCallbacks,
            DialogResultListener dialogCallbacks) {
        super();
        mFolderCallbacks = folderCallbacks;
        mDialogCallbacks = dialogCallbacks;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The cancel is reported without checking mDeleteHandled, then marked as handled. This
        // keeps the dismiss that follows from reporting it again.
        mFolderCallbacks.mActivity.stopped = false;
        mDialogCallbacks.onCancelled();
        mFolderCallbacks.mDeleteHandled = true;
    }

}
