/*
 * Runs whenever the delete confirmation closes, whether after a click, a cancel or any other
 * dismissal. It clears the activity's stopped flag and reports a cancel only if no click or cancel
 * already reported. It clears the activity's dialog field only while that field still refers to
 * this dialog.
 */
package com.sonyericsson.home;

import android.content.DialogInterface;

/**
 * Folder dialog dismiss listener.
 */
final class FolderDismissListener implements DialogInterface.OnDismissListener {

    final FolderCallbacks mFolderCallbacks;
    final DialogResultListener mDialogCallbacks;

    /**
     * Creates a new instance.
     *
     * @param folderCallbacks The Folder callbacks.
     * @param dialogCallbacks The Dialog callbacks.
     */
    /*package*/FolderDismissListener(final FolderCallbacks folderCallbacks,
            final DialogResultListener dialogCallbacks) {
        super();
        mFolderCallbacks = folderCallbacks;
        mDialogCallbacks = dialogCallbacks;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mFolderCallbacks.mActivity.stopped = false;
        if (!mFolderCallbacks.mDeleteHandled) {
            // The cancel reaches the listener only while the activity's created flag is set, but
            // the delete is marked handled either way so no later event reports it.
            if (mFolderCallbacks.mActivity.created) {
                mDialogCallbacks.onCancelled();
            }
            mFolderCallbacks.mDeleteHandled = true;
        }
        if (mFolderCallbacks.mActivity.dialog == dialog) {
            mFolderCallbacks.mActivity.dialog = null;
        }
    }
}
