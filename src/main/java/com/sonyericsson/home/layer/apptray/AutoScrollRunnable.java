/*
 * Scrolls the pane view by one page on each run, with the direction chosen by the handler's
 * edgeRight flag, then posts itself again after switchDuration until DragMoveHandler removes it.
 */
package com.sonyericsson.home.layer.apptray;

import android.os.SystemClock;

/**
 * Scrolls the target view when dragging close to an edge.
 */
final class AutoScrollRunnable implements Runnable {
	final DragMoveHandler handler;

	AutoScrollRunnable(final DragMoveHandler owner) {
		handler = owner;
	}

	@Override
	public void run() {
		if (handler.edgeRight) {
			handler.controller.paneView.scrollToPreviousVisual();
		} else {
			handler.controller.paneView.scrollToNextVisual();
		}
		// Recording the time makes acceptTransfer wait a full switchDuration before it scrolls
		// again by itself.
		handler.lastScrollTime = SystemClock.uptimeMillis();
		handler.controller.paneView
				.postDelayed(this, handler.controller.switchDuration);
	}
}
