/*
 * Implements the host interface that folders use to reach the activity: dialogs, opening and
 * renaming folders, starting intents and adding items to the desktop layer. Two dialog flows share
 * flags with the listener classes. showDialog builds a delete confirmation whose click, cancel and
 * dismiss listeners set mDeleteHandled. showDialogWithMessage reuses or creates a FolderNameDialog
 * whose FolderViewCallbacks check and set mDialogClosed. Each flag is reset when its dialog is
 * shown and keeps a later event from reporting again to the DialogResultListener. The shown dialog
 * is stored in the activity's dialog field, where later calls dismiss or reuse it.
 */
package com.sonyericsson.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.Toast;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.layer.folder.FolderNameDialog;
import com.sonyericsson.home.layer.folder.FolderNameDialogListener;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.util.ScaleAnimTable;
import com.sonyericsson.xhome.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Callbacks from Folders.
 */
final class FolderCallbacks implements HomeHost {

    final HomeActivity mActivity;

    /**
     * Reset to false by showDialog and set to true once a click or cancel has reported, so
     * FolderDismissListener reports a cancel only if nothing else did.
     */
    boolean mDeleteHandled;
    /**
     * Reset to false by showDialogWithMessage; FolderViewCallbacks sets it after its first confirm
     * or cancel and ignores later events while it is true.
     */
    boolean mDialogClosed;

    /**
     * Creates a new instance.
     * @param activity The Activity.
     */
    FolderCallbacks(HomeActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public Rect getIconBounds(int position, Object tag) {
        return HomeActivity.getIconBounds(mActivity, position, tag);
    }

    @Override
    public void showNoUninstallableAppsMessage() {
        if (mActivity.decorViewTracker.isEnabled()) {
            String description =
                    mActivity.getString(R.string.home_accessibility_folder_created);
            mActivity.decorViewTracker.announce(description);
        }
    }

    @Override
    public void animateFromBounds(Rect bounds) {
        // With no bounds no transition is overridden; otherwise the animation is picked from the
        // screen size and the bounds' center, e.g. bounds (100,200)-(300,400) give center
        // (200,300).
        if (bounds != null) {
            // start close animation if bounds exist
            int animId = ScaleAnimTable.pickAnim(
                    mActivity.displayMetrics.widthPixels,
                    mActivity.displayMetrics.heightPixels,
                    bounds.left + bounds.width() / 2,
                    bounds.top + bounds.height() / 2);
            mActivity.overridePendingTransition(animId, R.anim.scale_up_exit);
        }
    }

    @Override
    public void showDialog(final DialogResultListener dialogListener) {
        // Reset before the listeners are built so a flag left over from an earlier dialog doesn't
        // suppress this dialog's dismiss handling.
        mDeleteHandled = false;
        final DialogInterface.OnClickListener clickListener =
                new FolderDeleteClickListener(this, dialogListener);
        final DialogInterface.OnCancelListener cancelListener =
                new FolderCancelListener(this, dialogListener);
        DialogInterface.OnDismissListener dismissListener =
                new FolderDismissListener(this, dialogListener);
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.home_folder_confirm_delete_txt);
        builder.setPositiveButton(R.string.gui_delete_txt, clickListener);
        // Both buttons share one listener, which tells them apart by its which argument.
        builder.setNegativeButton(R.string.gui_cancel_txt, clickListener);
        mActivity.dialog = builder.create();
        // stopped stays true while the dialog is up; FolderCancelListener and
        // FolderDismissListener set it back to false.
        mActivity.stopped = true;
        mActivity.dialog.setOnCancelListener(cancelListener);
        mActivity.dialog.setOnDismissListener(dismissListener);
        mActivity.dialog.show();
    }

    @Override
    public void showDialogWithMessage(
            final DialogResultListener dialogListener,
            final int labelId, final String message) {
        if (mActivity.appShareLayer != null) {
            mActivity.appShareLayer.hide();
        }
        mDialogClosed = false;
        FolderNameDialog dialog;
        // An open FolderNameDialog is reused; any other open dialog is dismissed first, so the
        // activity holds one dialog at a time.
        if (mActivity.dialog != null) {
            if (mActivity.dialog instanceof FolderNameDialog) {
                dialog = (FolderNameDialog)mActivity.dialog;
            } else {
                mActivity.dialog.dismiss();
                dialog = new FolderNameDialog(mActivity);
            }
        } else {
            dialog = new FolderNameDialog(mActivity);
        }
        // A fresh listener is set on every call, binding this call's dialogListener to the dialog
        // even when the dialog is reused.
        FolderNameDialogListener listener = new FolderViewCallbacks(
                this, dialogListener);
        dialog.setListener(listener);
        dialog.show(labelId, message);
        mActivity.dialog = dialog;
    }

    @Override
    public void openFolder(final InfoGroup group, final int groupPosition) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", group.getName());
        params.put("size", String.valueOf(mActivity.itemLayer.getInfoCount(group)));
        // Passes true as the last argument, where DesktopCallbacks.onLayoutCompleted passes false
        // when reopening a folder after layout.
        HomeActivity.openFolder(mActivity, group, groupPosition, true);
    }

    @Override
    public void renameFolder(final InfoGroup group, final String name) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", name);
        // The group is renamed in place, then the item layer is notified about all groups rather
        // than just this one.
        group.setName(name);
        mActivity.itemLayer.notifyAllGroupsChanged();
    }

    @Override
    public void placeItem(final DropListener callback, final boolean isSucceed) {
        // active is set only on success; HomeDragListener.onTransferStart clears it and
        // onTransferEnd skips hiding the trashcan while it is true. The callback gets 1 for
        // success and 0 for failure.
        if (isSucceed) {
            mActivity.active = true;
        }
        callback.onDrop(isSucceed ? 1 : 0);
    }

    @Override
    public boolean hasSpaceFor(final int freeSpaceNeeded) {
        return mActivity.desktopLayer.addWidget(freeSpaceNeeded);
    }

    @Override
    public boolean startIntent(final Intent intent) {
        boolean handled = false;
        try {
            // NEW_TASK lets the activity be started from outside an activity task context and
            // RESET_TASK_IF_NEEDED brings an existing task back to its root; any exception while
            // starting is turned into a false return.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mActivity.startActivity(intent);
            handled = true;
        } catch (Exception ex) {
            // Could not start URI.
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean startIntentForResult(final Intent intent,
            final int requestCode) {
        boolean handled = false;
        try {
            // Unlike startIntent, no task flags are added; a failure to start likewise returns
            // false instead of propagating.
            mActivity.startActivityForResult(intent, requestCode);
            handled = true;
        } catch (Exception ex) {
            // Could not start URI.
            handled = false;
        }
        return handled;
    }

    @Override
    public boolean addWidget(final Bundle extras) {
        // This and the following add methods return the desktop layer's own boolean result
        // unchanged.
        return mActivity.desktopLayer.addShortcutWithIcon(extras);
    }

    @Override
    public boolean addActivity(final ActivityInfo info) {
        return mActivity.desktopLayer.addActivity(info);
    }

    @Override
    public boolean addPackage(final String packageName) {
        return mActivity.desktopLayer.addAdvWidgetById(packageName);
    }

    @Override
    public boolean addShortcut(final String packageName,
            final String widgetKey) {
        return mActivity.desktopLayer.addAdvWidgetByKey(packageName, widgetKey);
    }

    @Override
    public void switchScreen(final int screen) {
        final Context applicationContext =
                mActivity.getApplicationContext();
        Toast.makeText(applicationContext, screen, Toast.LENGTH_SHORT).show();
    }

}
