package com.sonyericsson.home;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.InfoGroupInterface;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.xhome.R;

/**
 * {@link HomeHost} wrapper with generic methods for specific actions.
 */
final class LauncherActions {

    /**
     * The host.
     */
    HomeHost host;

    /**
     * Creates a new actions instance.
     *
     * @param host The host.
     */
    public LauncherActions(HomeHost host) {
        this.host = host;
    }

    /**
     * Displays that there are no apps that can be uninstalled.
     */
    public final void notifyOpen() {
        // Errors are reported by switching to a message screen, identified by a string resource,
        // rather than by throwing.
        host.switchScreen(R.string.home_no_uninstallable_apps_txt);
    }

    /**
     * Starts an activity with the specified request code.
     * Displays an error if no activity could be started.
     *
     * @param intent The intent.
     * @param requestCode Request code.
     */
    public final void launchIntentOrError(Intent intent, int requestCode) {
        // Shows the not-found message only when the host reports that no activity could be
        // started.
        if (!host.startIntentForResult(intent, requestCode)) {
            host.switchScreen(R.string.home_error_activity_not_found_txt);
        }
    }

    /**
     * Parses and add a widget from the given extras into the workspace.
     * Displays an error if there is no space.
     *
     * @param extras The intent extras.
     */
    public final void addWidgetOrError(Bundle extras) {
        if (!host.addWidget(extras)) {
            host.switchScreen(R.string.home_error_desktop_full_txt);
        }
    }

    /**
     * Shows a dialog to create a new folder.
     *
     * @param callback Callback to set new name.
     */
    public final void showCreateFolderDialog(CreateFolderListener callback) {
        CreateFolderDialogCallback cb = new CreateFolderDialogCallback(this, callback);
        // The hint is null, so the create dialog opens without preset text; the rename dialog
        // passes the current name instead.
        host.showDialogWithMessage(cb, R.string.home_folder_dialog_create_new_txt, null);
    }

    /**
     * Adds an activity into the app storage.
     * Displays an error if there is no space.
     *
     * @param ai The activity info.
     */
    public final void addActivityOrError(ActivityInfo ai) {
        if (!host.addActivity(ai)) {
            host.switchScreen(R.string.home_error_desktop_full_txt);
        }
    }

    /**
     * Launch or open an Info object.
     *
     * @param info The info object.
     * @param storage The storage the info is from.
     * @param bundle The bounds.
     */
    public final void launchInfo(Info info, int storage, Object bundle) {
        // Folders open in place rather than launching, and widget entries are ignored.
        if (info instanceof InfoGroup) {
            host.openFolder((InfoGroup) info, storage);
        } else if (info instanceof WidgetInfo || info instanceof AdvWidgetInfo) {
            // Do nothing
        } else {
            Intent intent = info.getIntent();
            // An info without an intent is ignored, and no error message is shown.
            if (intent != null) {
                Rect bounds = host.getIconBounds(storage, bundle);
                // The icon bounds are set on the intent before it starts, so the started activity
                // receives the source rectangle. The same bounds drive the launch animation, which
                // runs only if the start succeeded.
                intent.setSourceBounds(bounds);
                if (host.startIntent(intent)) {
                    host.animateFromBounds(bounds);
                } else {
                    host.switchScreen(R.string.home_error_activity_not_found_txt);
                }
            }
        }
    }

    /**
     * Shows a dialog to rename a folder.
     *
     * @param folder The folder to rename.
     * @param text The current folder name.
     * @param callback Callback to set new name.
     */
    public final void showRenameFolderDialog(InfoGroup folder,
            String text, FolderRenameListener callback) {
        FolderNameDialogCallback cb = new FolderNameDialogCallback(this, folder, callback);
        host.showDialogWithMessage(cb, R.string.home_folder_dialog_folder_name_txt, text);
    }

    /**
     * Transfers a dropped item, asking for confirmation first if it is a
     * folder that is not empty.
     *
     * @param layer The layer to get info group count from.
     * @param dropped The dropped info.
     * @param relent The drop callback.
     */
    public final void transferInfo(InfoGroupInterface layer, Info dropped, DropListener relent) {
        // Only a folder with at least one item asks for confirmation. An empty folder, or any
        // other info, is placed at once. Cancelling the dialog places the item with false.
        if (dropped instanceof InfoGroup && layer.getInfoCount((InfoGroup) dropped) > 0) {
            TransferDialogCallback cb = new TransferDialogCallback(this, relent);
            host.showDialog(cb);
        } else {
            host.placeItem(relent, true);
        }
    }

    /**
     * Adds a shortcut package to the desktop.
     * Displays an error if there is no space.
     *
     * @param pkg The package name.
     */
    public final void addShortcutOrError(String pkg) {
        if (!host.addPackage(pkg)) {
            host.switchScreen(R.string.home_error_desktop_full_txt);
        }
    }

    /**
     * Adds an activity to the desktop.
     * Displays an error if there is no space.
     *
     * @param pkg The package name.
     * @param cls The activity class name.
     */
    public final void addPackageOrError(String pkg, String cls) {
        if (!host.addShortcut(pkg, cls)) {
            host.switchScreen(R.string.home_error_desktop_full_txt);
        }
    }

    /**
     * Checks whether there is free space to add an item.
     * Displays an error if there is no space.
     *
     * @param span The size of the item to add.
     * @return True if there is space for the specified size. False if not.
     */
    public final boolean checkDesktopSpace(int span) {
        boolean canPlace = false;
        // A span of 0 returns false without showing the desktop-full message. Any other span is
        // checked with the host.
        if (span != 0) {
            if (host.hasSpaceFor(span)) {
                canPlace = true;
            } else {
                host.switchScreen(R.string.home_error_desktop_full_txt);
            }
        }

        return canPlace;
    }

    /**
     * Uninstalls an installable activity.
     * @param info The activity to remove.
     */
    public final void launch(ActivityInfo info) {
        // ACTION_DELETE takes the target as a URI in the form "package:" followed by the package
        // name.
        Uri packageUri = Uri.parse("package:" + info.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        host.startIntent(uninstallIntent);
    }

}
