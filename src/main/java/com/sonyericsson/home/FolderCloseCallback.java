/*
 * Rename listener used when a folder closes. Either outcome of the rename dialog ends the close
 * animation through the AnimationEndListener. A set name is also announced for accessibility when
 * the decor view tracker is enabled.
 */
package com.sonyericsson.home;

import com.sonyericsson.home.layer.folder.AnimationEndListener;
import com.sonyericsson.xhome.R;

final class FolderCloseCallback implements FolderRenameListener {

    final HomeFolderListener folderListener;

    final AnimationEndListener closeCallback;

    FolderCloseCallback(HomeFolderListener folderListener,
            AnimationEndListener closeCallback) {
        this.folderListener = folderListener;
        this.closeCallback = closeCallback;
    }

    @Override
    public final void onCancelled() {
        closeCallback.onAnimationEnd();
    }

    @Override
    public final void onNameSet(String name) {
        // The animation end is signalled before the announcement, so it happens whatever the
        // tracker state.
        closeCallback.onAnimationEnd();
        if (folderListener.activity.decorViewTracker.isEnabled()) {
            // The new name fills the format string from the folder-renamed resource, and the
            // parameter is reused to hold the announced text.
            name = String.format(
                    folderListener.activity.getString(
                            R.string.home_accessibility_folder_renamed),
                    name);
            folderListener.activity.decorViewTracker.announce(name);
        }
    }
}
