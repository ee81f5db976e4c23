/*
 * Scrolls the desktop pane view one pane toward the edge chosen by the drag handler while the
 * desktop's content view is being dragged. It then reposts itself after the minimum pane switch
 * duration, so scrolling continues while the drag stays at the edge. It reads the direction from
 * the handler's scrollRight flag and stamps the handler's lastScrollTime, which acceptTransfer
 * uses to throttle further switches.
 */
package com.sonyericsson.home.layer.desktop;

import android.os.SystemClock;

final class AutoScrollRunnable implements Runnable {

    final DesktopDragHandler handler;

    AutoScrollRunnable(DesktopDragHandler h) {
        handler = h;
    }

    @Override
    public final void run() {
        // Does nothing once the drag has ended or moved to another view, which ends the repost
        // chain.
        if (handler.desktop.transferTarget.isDragging()
                && handler.desktop.transferTarget.isDraggingView(handler.desktop.contentView)) {
            if (handler.scrollRight
                    && handler.desktop.paneView.getCurrentIndex()
                            < handler.desktop.paneView.getPaneCount() - 1) {
                handler.desktop.paneView.scrollToNextIndex();
            } else if (!handler.scrollRight && handler.desktop.paneView.getCurrentIndex() != 0) {
                handler.desktop.paneView.scrollToPreviousIndex();
            }
            handler.lastScrollTime = SystemClock.uptimeMillis();
            // Clears any pending post first so at most one copy of this runnable is queued.
            handler.desktop.paneView.removeCallbacks(this);
            // Repeats only strictly between pane 0 and paneCount - 1. For example, with 7 panes it
            // reposts from panes 1, 2, 3, 4 and 5.
            if (handler.desktop.paneView.getCurrentIndex() > 0
                    && handler.desktop.paneView.getCurrentIndex()
                            < handler.desktop.paneView.getPaneCount() - 1) {
                handler.desktop.paneView.postDelayed(this,
                        handler.desktop.minPaneSwitchDuration);
            }
        }
    }
}
