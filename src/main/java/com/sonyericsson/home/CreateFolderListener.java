package com.sonyericsson.home;

/**
 * Callback to use when creating a folder.
 */
public interface CreateFolderListener {

    /**
     * Called when the dialog is cancelled.
     */
    void onCancelled();

    /**
     * Called after the user gives a name.
     *
     * @param name The folder name.
     */
    void onNameSet(String name);

}
