/*
 * Callback that FolderGrid calls after it rebuilds its grid.
 */
package com.sonyericsson.home.layer.folder;

interface ChangeListener {
    void onChanged();
}
