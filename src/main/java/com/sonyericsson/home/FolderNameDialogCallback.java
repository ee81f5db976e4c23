/*
 * Result listener for the rename-folder dialog: a returned name renames the group through the host
 * and is then reported to the FolderRenameListener. A cancel, or a result without extras, reports
 * onCancelled.
 */
package com.sonyericsson.home;

import android.os.Bundle;

import com.sonyericsson.home.data.InfoGroup;

final class FolderNameDialogCallback implements DialogResultListener {

    final LauncherActions launcher;

    final InfoGroup group;

    final FolderRenameListener listener;

    FolderNameDialogCallback(LauncherActions launcher, InfoGroup group,
            FolderRenameListener listener) {
        this.launcher = launcher;
        this.group = group;
        this.listener = listener;
    }

    @Override
    public final void onCancelled() {
        listener.onCancelled();
    }

    @Override
    public final void onResult(Bundle extras) {
        if (extras != null) {
            String name = extras.getString("result_folder_name");
            // The host rename call comes before the listener is told the name.
            launcher.host.renameFolder(group, name);
            listener.onNameSet(name);
        } else {
            listener.onCancelled();
        }
    }

}
