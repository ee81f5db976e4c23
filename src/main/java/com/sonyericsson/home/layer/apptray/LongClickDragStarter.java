/*
 * Long-click listener for normal mode. Unless the desktop is locked, it builds a fresh item view
 * from the adapter, sizes and places it over the pressed icon, tells the drag listener and starts
 * a transfer whose start is handled by DragEndCallback.
 */
package com.sonyericsson.home.layer.apptray;

import android.view.View;
import android.widget.AdapterView;

import com.sonyericsson.home.transfer.TransferSource;

/**
 * A long-click handler used in normat mode.
 */
final class LongClickDragStarter implements
		AdapterView.OnItemLongClickListener {
    final TransferSource transferController;
    final AppTrayPaneController controller;

	LongClickDragStarter(final AppTrayPaneController owner, final TransferSource transfer) {
		controller = owner;
		transferController = transfer;
	}

	@Override
	public boolean onItemLongClick(final AdapterView parent, final View originator, final int index,
			final long id) {
		boolean result = false;

		if (!com.quadania.preferences.HomeScreenSettings.isDesktopLocked) {
			// A null convertView makes the adapter inflate a new view, so the dragged copy is
			// separate from the pane's child.
			View dragView = parent.getAdapter().getView(index, null, null);

			// The view is measured exactly at the stage cell size, then laid out at the pressed
			// icon's top-left with that same size.
			dragView.measure(View.MeasureSpec.makeMeasureSpec(controller.itemWidth,
					View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(controller.itemHeight,
							View.MeasureSpec.EXACTLY));

			int left = originator.getLeft();
			int top = originator.getTop();
			dragView.layout(
			        left,
			        top,
					(originator.getLeft() + controller.itemWidth),
					(originator.getTop() + controller.itemHeight));

			com.quadania.preferences.HomeScreenSettings.layoutAppTrayView(dragView, left, top);

			if (controller.dragListener != null) {
				controller.dragListener.onItemLongPressed();
			}
			transferController.beginTransfer(new DragEndCallback(this), dragView, parent);

			//Tell system longpress success
			result = true;
		}

		// Returns false while the desktop is locked, so the long press is not consumed.
		return result;
	}
}
