/*
 * Transfer callback for a normal long press. When the transfer starts, it tells the drag listener
 * that the drag ended, lays the dragged view out at the controller's bounds and resets the overlay
 * effect.
 */
package com.sonyericsson.home.layer.apptray;

import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.TransferStarter;

/**
 * Restores the layout of the transferred view and resets the overlay effect.
 */
final class DragEndCallback implements
		TransferStarter {
    final LongClickDragStarter starter;

	DragEndCallback(final LongClickDragStarter owner) {
		starter = owner;
	}

	@Override
	public void onTransferCancel() {
	}

	@Override
	public OverlayEffect onTransferStart(final View transferredView,
			final OverlayEffect effect) {
		if (starter.controller.dragListener != null) {
			starter.controller.dragListener.onDragEnded();
		}
		// Uses the rectangle most recently given to AppTrayPaneController.setBounds.
		transferredView.layout(starter.controller.bounds.left,
				starter.controller.bounds.top,
				starter.controller.bounds.right, starter.controller.bounds.bottom);

		// The effect may be null; then nothing is reset and null is handed back.
		if (effect != null) {
			effect.onCommand("reset_closest_vertex", 0, 0, null);
			effect.onCommand("set_alpha", 0, 0, null);
		}
		return effect;
	}
}
