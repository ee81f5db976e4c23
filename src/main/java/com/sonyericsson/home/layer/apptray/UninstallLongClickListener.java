/*
 * Long-click listener that setDragMode installs when drag mode is on without the badge flag.
 * Unless the desktop is locked, it lifts the pressed item out of the model, starts a transfer of
 * the original view with UninstallDragCallback, and adds a badge to the overlay when the item is
 * placeable.
 */
package com.sonyericsson.home.layer.apptray;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.TransferSource;

/**
 * Long-click listener used during uninstall-mode.
 */
final class UninstallLongClickListener implements
		AdapterView.OnItemLongClickListener {
    final AppTrayPaneController controller;
    final TransferSource transferController;

	UninstallLongClickListener(final AppTrayPaneController owner, final TransferSource transfer) {
		controller = owner;
		transferController = transfer;
	}

	@Override
	public boolean onItemLongClick(final AdapterView parent, final View originator,
			final int index, final long id) {

		if (!com.quadania.preferences.HomeScreenSettings.isDesktopLocked) {
			// Evaluated before pickUpItem, so it reads the item at the pressed index before the
			// model changes.
			boolean uninstallAllowed = ReorderablePages
					.isPlaceable(controller.badgeInfo,
							controller.adapter.getActivityInfo(index));

			// The next animation is skipped, so the pick-up shown by this notify is not animated.
			controller.rendererFactory.skipNextAnimation();
			controller.appModel.pickUpItem(index);
			controller.appModel.notifyListeners();

			if (controller.dragListener != null) {
				AppTrayDragListener dragListener = controller.dragListener;
			}

			OverlayEffect overlay = transferController.beginTransfer(new UninstallDragCallback(this),
					originator, parent);
			// Only placeable items get the badge, drawn at badgeOffset on both axes, with the
			// renderer factory's badge passed in the bundle.
			if (uninstallAllowed) {
				Bundle metaData = new Bundle();
				metaData.putParcelable("badge", controller.rendererFactory.getBadge());
				overlay.onCommand("badge", controller.badgeOffset, controller.badgeOffset, metaData);
			}

			//Tell system longpress success
			return true;
		}
		return false;
	}
}
