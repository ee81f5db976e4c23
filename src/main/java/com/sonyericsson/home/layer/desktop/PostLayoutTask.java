/*
 * Tells the desktop listener, if one is set, that layout completed, then clears the pane view's
 * layout listener so the report is not repeated.
 */
package com.sonyericsson.home.layer.desktop;

final class PostLayoutTask implements Runnable {
    final PaneLayoutListener parent;

    PostLayoutTask(PaneLayoutListener paneLayoutListener) {
        parent = paneLayoutListener;
    }

    public final void run() {
        if (parent.desktop.desktopListener != null) {
            parent.desktop.desktopListener.onLayoutCompleted();
        }
        if (parent.paneView != null) {
            parent.paneView.setOnLayoutListener(null);
        }
    }
}
