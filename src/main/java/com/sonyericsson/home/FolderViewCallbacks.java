/*
 * Adapts the folder name dialog's events to the DialogResultListener given to
 * FolderCallbacks.showDialogWithMessage. Confirm, cancel and dismiss each check and then set the
 * shared mDialogClosed flag, so only the first of them reaches the listener. For example, a
 * confirm followed by the dialog's dismissal reports onResult alone.
 */
package com.sonyericsson.home;

import android.app.Dialog;
import android.os.Bundle;

import com.sonyericsson.home.layer.folder.FolderNameDialogListener;

/**
 * Callbacks from the Folder View Dialog.
 */
final class FolderViewCallbacks implements FolderNameDialogListener {

    final FolderCallbacks mFolderCallbacks;
    final DialogResultListener mDialogCallbacks;

    /**
     * Creates a new instance.
     * @param folderCallbacks The Folder callbacks.
     * @param dialogCallbacks The Dialog callbacks.
     */
    /*package*/FolderViewCallbacks(FolderCallbacks folderCallbacks,
            DialogResultListener dialogCallbacks) {
        super();
        mFolderCallbacks = folderCallbacks;
        mDialogCallbacks = dialogCallbacks;
    }

    @Override
    public void onCancel() {
        if (!mFolderCallbacks.mDialogClosed) {
            mDialogCallbacks.onCancelled();
            mFolderCallbacks.mDialogClosed = true;
        }
    }

    @Override
    public void onDismissed(Dialog dialog) {
        // The activity's dialog field is cleared only if it still holds this dialog, so a
        // different dialog stored there meanwhile is kept.
        if (mFolderCallbacks.mActivity.dialog == dialog) {
            mFolderCallbacks.mActivity.dialog = null;
        }
        if (!mFolderCallbacks.mDialogClosed) {
            mDialogCallbacks.onCancelled();
            mFolderCallbacks.mDialogClosed = true;
        }
    }

    @Override
    public void onConfirmed(Bundle extras) {
        if (!mFolderCallbacks.mDialogClosed) {
            mDialogCallbacks.onResult(extras);
            mFolderCallbacks.mDialogClosed = true;
        }
    }

    @Override
    public void onNameChanged(String name) {
        // Each name edit is copied to pendingLayerName and leaves mDialogClosed untouched, so
        // edits never end the dialog flow.
        mFolderCallbacks.mActivity.pendingLayerName = name;
    }

}
