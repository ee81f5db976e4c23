/*
 * Result listener for the create-folder dialog: it passes the entered name to a
 * CreateFolderListener and then calls the host's showNoUninstallableAppsMessage.
 */
package com.sonyericsson.home;

import android.os.Bundle;

final class CreateFolderDialogCallback implements DialogResultListener {

    final LauncherActions launcher;

    final CreateFolderListener listener;

    CreateFolderDialogCallback(LauncherActions launcher, CreateFolderListener listener) {
        this.launcher = launcher;
        this.listener = listener;
    }

    @Override
    public final void onCancelled() {
        listener.onCancelled();
    }

    @Override
    public final void onResult(Bundle extras) {
        // Null extras end the dialog without calling the listener at all, neither onNameSet nor
        // onCancelled.
        if (extras != null) {
            // Null when the key is absent; it is passed on unchecked.
            String name = extras.getString("result_folder_name");
            listener.onNameSet(name);
            launcher.host.showNoUninstallableAppsMessage();
        }
    }
}
