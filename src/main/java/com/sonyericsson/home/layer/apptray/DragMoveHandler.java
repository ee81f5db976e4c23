/*
 * Acts as the pane view's drop target while drag mode is on. Each call to acceptTransfer starts or
 * fires page auto-scrolling near the edges, maps the dragged view to a grid slot on the visible
 * page, and asks the model to pick up that slot whenever the page or slot changes. onTransferOver
 * then drops the item or cancels the pick, adds a trailing page when the last one is used, and
 * notifies listeners. onTransferMove only stops scrolling. The fields dragActive, lastSlot,
 * lastScrollTime and edgeRight carry state between calls and are shared with AutoScrollRunnable.
 */
package com.sonyericsson.home.layer.apptray;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.grid.CellRect;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.util.RectPool;

/**
 * Handles drag-moves and drops over the PaneView while in drag-mode, scrolling pages when
 * close to an edge.
 */
final class DragMoveHandler implements TransferTarget {
	final AppTrayPaneController controller;
	private CellRect cellPosition;
	private Rect hitRect;
	/**
	 * Uptime of the last scroll or scroll check; AutoScrollRunnable updates it too.
	 */
	long lastScrollTime;
	/**
	 * Set on the first accepted move and cleared on move-out or drop, so the first delayed scroll
	 * is scheduled once per entry.
	 */
	private boolean dragActive;
	/**
	 * Slot picked on the previous move, starting at 0; a move that repeats the same page and slot
	 * changes nothing in the model.
	 */
	private int lastSlot;
	/**
	 * True when the drag is inside the right margin; AutoScrollRunnable reads it to pick the
	 * scroll direction.
	 */
	boolean edgeRight;
	private Runnable autoScrollRunnable;

    DragMoveHandler(final AppTrayPaneController owner) {
		controller = owner;

		this.cellPosition = new CellRect();
		hitRect = new Rect();
		autoScrollRunnable = new AutoScrollRunnable(this);
	}

	@Override
	public void onTransferMove(final OverlayEffect effect) {
		// Leaving the pane stops auto-scrolling and clears dragActive, so the next acceptTransfer
		// schedules scrolling again.
		controller.paneView.removeCallbacks(autoScrollRunnable);
		dragActive = false;
	}

	@Override
	public void onTransferOver(final View view, final OverlayEffect effect, final DropListener listener) {
		controller.appModel.shiftPages(controller.currentPage);

		// A full page cannot take the item: the effect animates back to the picked position and
		// the pick is cancelled. Otherwise it animates to the drop position and the item is
		// dropped.
		if (controller.appModel.isPageFull(controller.currentPage)) {
			if (effect != null) {
				effect.move(controller.paneView.getAbsoluteOffset(controller.currentPage), 0,
						SystemClock.uptimeMillis());
				controller.rendererFactory.cacheAnimation(
						effect, controller.appModel.getPickedPosition());
			}
			controller.appModel.cancelPick();
		} else {
			if (effect != null) {
				final Rect scratch = RectPool.obtain();
				controller.paneView.getGlobalVisibleRect(scratch);
				// The move is relative to the pane's on-screen origin: the page's absolute offset
				// minus the pane's global left, and minus its global top.
				effect.move(
						controller.paneView.getAbsoluteOffset(controller.currentPage)
								- scratch.left,
						-scratch.top, SystemClock.uptimeMillis());
				RectPool.recycle(scratch);
				controller.rendererFactory.cacheAnimation(
						effect, controller.appModel.getDropPosition());
			}
			controller.appModel.drop();
		}
		//Maybe add a new page
		if (!controller.appModel.isEmptyPage(controller.appModel
				.getPageCount() - 1)) {
			// Runs only when the last page holds items, so a trailing empty page exists for later
			// drags.
			controller.appModel.addPage();
		}
		controller.appModel.notifyListeners();

		if (controller.dragListener != null) {
			controller.dragListener.onDragStarted();
		}

		// Reports one dropped item to the transfer's drop listener.
		listener.onDrop(1);
		controller.paneView.removeCallbacks(autoScrollRunnable);
		dragActive = false;
	}

	@Override
	public boolean acceptTransfer(final View transferredView, final int x, final int y,
			final OverlayEffect effect) {

		boolean accepted = false;
		// Outside drag mode the transfer is refused and no state changes.
		if (controller.dragging) {
			accepted = true;
			if (!dragActive) {
				lastScrollTime = SystemClock.uptimeMillis();
				controller.paneView.removeCallbacks(autoScrollRunnable);
				controller.paneView.postDelayed(
						autoScrollRunnable, controller.switchDuration);
				dragActive = true;
			}

			int w = controller.paneView.getRight();
			int index = controller.paneView.getCurrentIndex();
			int maxIndex = controller.paneView.getPaneCount();

			boolean shouldScroll = false;
			// Each edge has two bands. Inside margin plus nudgeOffset the listener gets
			// onScrollEdge, and a scroll is allowed only if a further page exists that way, with
			// the direction flipped when reversed. Only inside the margin itself does it scroll.
			// Example: with leftMargin 20 and nudgeOffset 10, x 25 only notifies and x 15 scrolls.
			if (x < (controller.leftMargin + controller.nudgeOffset)) {
				controller.dragListener.onScrollEdge();
				shouldScroll = (!controller.reversed && index > 0)
						|| (controller.reversed && index < (maxIndex - 1));
			} else if (x > (w - (controller.rightMargin + controller.nudgeOffset))) {
				controller.dragListener.onScrollEdge();
				shouldScroll = (!controller.reversed && index < (maxIndex - 1))
						|| (controller.reversed && index > 0);
			}

			if (shouldScroll) {
				if (x < controller.leftMargin) {
					edgeRight = false;
				} else if (x > (w - controller.rightMargin)) {
					edgeRight = true;
				} else {
					shouldScroll = false;
				}

				if (shouldScroll) {
					// Scrolls at once only if switchDuration has passed since the last scroll,
					// then restarts the repeating post; otherwise an already posted runnable is
					// left to fire.
					if ((lastScrollTime + controller.switchDuration) <
							SystemClock.uptimeMillis()) {
						autoScrollRunnable.run();
						controller.paneView.removeCallbacks(
								autoScrollRunnable);
						controller.paneView.postDelayed(
								autoScrollRunnable, controller.switchDuration);
					}
				} else {
					controller.paneView.removeCallbacks(autoScrollRunnable);
				}
			} else {
				controller.paneView.removeCallbacks(autoScrollRunnable);
			}

			int currentPage = controller.paneView.getCurrentIndex();
			//Calculate grid position
			transferredView.getHitRect(hitRect);
			int pageOffset = controller.paneView.getOffsetToIndex(currentPage)
					- controller.paneView.getPaddingLeft();
			hitRect.offset(pageOffset, - controller.paneView.getPaddingTop());
			controller.gridMetrics.toCellRect(hitRect, cellPosition);

			// Row-major slot index; in reversed order the column is mirrored. Example with 4
			// columns, row 1, column 0: slot 4 normally, 7 reversed.
			int slot = -1;
			if (!controller.reversed) {
				slot = (cellPosition.row * controller.gridMetrics.gridSize.columns)
						+ cellPosition.column;
			} else {
				slot = (cellPosition.row * controller.gridMetrics.gridSize.columns)
						+ (controller.gridMetrics.gridSize.columns
								- cellPosition.column - 1);
			}

			// On a new page or slot, the page's last item is extracted first (and the next
			// animation is skipped if that succeeded), then the new slot is picked and the
			// listeners are notified.
			if (currentPage != controller.currentPage || slot != lastSlot) {
				if (controller.appModel.extractLast(currentPage)) {
					controller.rendererFactory.skipNextAnimation();
				}

				controller.currentPage = currentPage;
				lastSlot = slot;
				controller.appModel.pickUp(currentPage,
						slot);
				controller.appModel.notifyListeners();
			}
		}
		return accepted;
	}
}
