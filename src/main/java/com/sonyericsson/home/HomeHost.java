package com.sonyericsson.home;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.transfer.DropListener;

/**
 * Host that carries out the launcher actions.
 */
public interface HomeHost {

    /**
     * Called once a new folder has been named.
     */
    void showNoUninstallableAppsMessage();

    /**
     * Starts a launch animation from the specified coordinates.
     *
     * @param coords The coordinates.
     */
    void animateFromBounds(Rect coords);

    /**
     * Shows a dialog.
     *
     * @param callback The callback.
     */
    void showDialog(DialogResultListener callback);

    /**
     * Shows a dialog with the specified message.
     *
     * @param callback The callback.
     * @param message The message.
     * @param hint The hint.
     */
    void showDialogWithMessage(DialogResultListener callback, int message, String hint);

    /**
     * Opens a folder.
     *
     * @param folder The folder to open.
     * @param storage The storage the folder is from.
     */
    void openFolder(InfoGroup folder, int storage);

    /**
     * Renames a folder.
     *
     * @param folder The folder to rename.
     * @param name The new name.
     */
    void renameFolder(InfoGroup folder, String name);

    /**
     * Places a dragged item.
     *
     * @param listener The drop callback.
     * @param placeOnDesktop True to complete the transfer, false if it was cancelled.
     */
    void placeItem(DropListener listener, boolean placeOnDesktop);

    /**
     * Checks for space on the workspace.
     *
     * @param span The cell span.
     * @return True if there is space for that many cells.
     */
    boolean hasSpaceFor(int span);

    /**
     * Starts an activity with the intent.
     *
     * @param intent The intent.
     * @return False if no activity could be started.
     */
    boolean startIntent(Intent intent);

    /**
     * Starts an activity for result with the intent.
     *
     * @param intent The intent.
     * @param requestCode Request code.
     * @return False if no activity could be started.
     */
    boolean startIntentForResult(Intent intent, int requestCode);

    /**
     * Adds a widget into the workspace.
     *
     * @param extras The intent extras.
     * @return True if there was space and the operation succeeded.
     */
    boolean addWidget(Bundle extras);

    /**
     * Adds an activity into the app storage.
     *
     * @param info The activity to add.
     * @return True if there was space and the operation succeeded.
     */
    boolean addActivity(ActivityInfo info);

    /**
     * Adds a shortcut package to the desktop.
     *
     * @param packageName The package to add.
     * @return True if there was space and the operation succeeded.
     */
    boolean addPackage(String packageName);

    /**
     * Adds an activity to the desktop.
     *
     * @param packageName The package name.
     * @param className The class name.
     * @return True if there was space and the operation succeeded.
     */
    boolean addShortcut(String packageName, String className);

    /**
     * Shows the message with the given string resource id.
     *
     * @param screen The string resource id of the message.
     */
    void switchScreen(int screen);

    /**
     * Gets the bounds of an info group.
     *
     * @param storage The storage the object is from.
     * @param group The object to get the bounds for.
     * @return The bounds of the object.
     */
    Rect getIconBounds(int storage, Object group);

}
