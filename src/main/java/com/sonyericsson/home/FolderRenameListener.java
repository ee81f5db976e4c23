package com.sonyericsson.home;

/**
 * Callback for folder rename requests.
 */
public interface FolderRenameListener {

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
