/*
 * Scrolls the pane view by the controller's scrollStep and re-posts itself to the view's queue,
 * repeating until scrollStep is set to zero.
 */
package com.sonyericsson.home.layer.folder;

final class FolderScrollRunnable implements Runnable {
    final FolderController layer;

    FolderScrollRunnable(FolderController controller) {
        this.layer = controller;
    }

    @Override
    public final void run() {
        // Keeps re-posting itself while a scroll step is set
        if (this.layer.scrollStep != 0.0f) {
            this.layer.paneView.scrollByDistance(this.layer.scrollStep);
            this.layer.paneView.post(this);
        }
    }
}
