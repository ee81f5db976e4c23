/*
 * Transfer callback for uninstall mode. When the transfer starts, it settles the item lifted in
 * UninstallLongClickListener: the pick is cancelled if the current page is full, otherwise the
 * item is dropped. It then adds a trailing page when the last one is used and notifies the model
 * listeners and the drag listener.
 */
package com.sonyericsson.home.layer.apptray;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.TransferStarter;
import com.sonyericsson.util.RectPool;

/**
 * Places the dragged item in the model and animates the overlay effect to its position.
 */
final class UninstallDragCallback implements TransferStarter {
    final UninstallLongClickListener starter;

	UninstallDragCallback(final UninstallLongClickListener owner) {
		starter = owner;
	}

	@Override
	public OverlayEffect onTransferStart(final View transferredView, final OverlayEffect effect) {
		AppTrayPaneController c = starter.controller;

		// Same order of steps as DragMoveHandler.onTransferOver: shift, then check fullness, then
		// drop or cancel.
		c.appModel.shiftPages(c.currentPage);

		if (c.appModel.isPageFull(c.currentPage)) {
			if (effect != null) {
			    effect.move(c.paneView.getAbsoluteOffset(c.currentPage), 0,
                        SystemClock.uptimeMillis());
			    c.rendererFactory.cacheAnimation(
						effect, c.appModel.getPickedPosition());
			}
			c.appModel.cancelPick();
		} else {
			if (effect != null) {
				final Rect scratch = RectPool.obtain();
				c.paneView.getGlobalVisibleRect(scratch);
				// The effect moves by the page offset less the pane's global origin and is cached
				// against the drop position.
				effect.move(c.paneView.getAbsoluteOffset(c.currentPage)
                                - scratch.left,
                        -scratch.top, SystemClock.uptimeMillis());
				RectPool.recycle(scratch);
				c.rendererFactory.cacheAnimation(effect, c.appModel.getDropPosition());
			}
			c.appModel.drop();
		}
		//Maybe add a new page
		if (!c.appModel.isEmptyPage(c.appModel
				.getPageCount() - 1)) {
			c.appModel.addPage();
		}
		c.appModel.notifyListeners();

		if (c.dragListener != null) {
			c.dragListener.onDragStarted();
		}
		// Returns null rather than the effect it was given.
		return null;
	}

	@Override
	public void onTransferCancel() {
	}
}
