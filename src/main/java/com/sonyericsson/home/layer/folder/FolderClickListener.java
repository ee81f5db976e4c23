/*
 * Sends clicks on the folder's views to the presenter: a click on the folder layout closes the
 * folder, and a click on the title animates the close.
 */
package com.sonyericsson.home.layer.folder;

import android.view.View;

final class FolderClickListener implements View.OnClickListener {
    final FolderController layer;

    FolderClickListener(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final void onClick(View v) {
        // Views are matched by identity, and clicks on any other view are ignored.
        if (v == this.layer.folderLayout) {
            this.layer.folderPresenter.close(true);
        } else if (v == this.layer.titleView) {
            this.layer.folderPresenter.animateClose(false);
        }
    }
}
