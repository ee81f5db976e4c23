/*
 * When a pane animation ends, compares the controller's getItemCount value with its stored
 * position. On a change it stores the new value and, if the accessibility handler is enabled,
 * sends a scrolled event.
 */
package com.sonyericsson.home.layer.apptray;

import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.paneview.PaneAnimationCallback;
import com.sonyericsson.xhome.R;

/**
 * Announces a pane change to accessibility services when a pane animation ends.
 */
final class AppTrayPaneListener implements PaneAnimationCallback {

	final AppTrayController om;

	AppTrayPaneListener(final AppTrayController ctrl) {
		om = ctrl;
	}

	@Override
	public void onAnimationStart() {
	}

	@Override
	public void onAnimationEnd() {
		final int currentItem = om.getItemCount();
		if (currentItem != om.position) {
			om.position = currentItem;
			if (om.handler.isEnabled()) {
				// The index is announced 1-based: value 0 with 3 panes formats with the numbers 1
				// and 3.
				om.handler
						.sendEvent(
								AccessibilityEvent.TYPE_VIEW_SCROLLED,
								String.format(
										om.context
												.getString(R.string.home_accessibility_apptray_pane_switched),
										currentItem + 1,
										om.adapter.getPaneCount()));
			}
		}
	}
}
