package com.sonyericsson.home.layer.apptray;

/**
 * Accepts only the items which the package registry allows to be placed.
 */
final class UninstallableItemFilter implements
		IndexAcceptor {
    final AppTrayPaneController controller;

	UninstallableItemFilter(final AppTrayPaneController owner) {
		this.controller = owner;
	}

	@Override
	public boolean accepts(int index) {
		// The enabled state follows ReorderablePages.isPlaceable for the item at this adapter
		// index.
		return ReorderablePages.isPlaceable(controller.badgeInfo,
				controller.adapter.getActivityInfo(index));
	}
}
