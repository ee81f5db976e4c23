/*
 * Turns trashcan view events into manager state. An opening lid marks hovering, and each lid
 * threshold crossing during an active drop vibrates. A closing lid ends the drag, announces the
 * item and clears the drop state.
 */
package com.sonyericsson.home.layer.trashcan;

import android.os.Vibrator;
import android.view.accessibility.AccessibilityEvent;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.xhome.R;

final class TrashcanVibrationListener implements TrashcanListener {
    final TrashcanManager manager;
    private long vibrateDuration;
    final Vibrator vibrator;
    TrashcanVibrationListener(final TrashcanManager manager, final Vibrator vibrator) {
        this.manager = manager;
        this.vibrator = vibrator;
        // Starts at 30 ms and is halved by integer division on each crossing, so successive lid
        // bounces vibrate for 30, 15, 7 and 3 ms. onItemTrashed resets it to 30.
        vibrateDuration = 30;
    }

    @Override
    public void onItemTrashed() {
        if (manager.callback != null) {
            manager.callback.onDragEnd();
        }
        if (manager.accessibility.isEnabled() && manager.draggedView != null) {
            String desc = String.format(
                    manager.context.getString(R.string.home_accessibility_item_trashed),
                    IconViewFactory.describe(manager.draggedView));
            manager.accessibility.sendEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, desc);
        }

        // Clearing draggedInfo lets acceptTransfer take the next item, and the false dropAccepted
        // makes getInfo return null.
        manager.draggedInfo = null;
        manager.draggedView = null;

        manager.dropAccepted = false;
        manager.hovering = false;
        vibrateDuration = 30;
        manager.trashcanActive = false;
    }

    @Override
    public void onThresholdCrossed() {
        // Vibrates only while a dropped item is being animated in, not on ordinary lid swings.
        if (manager.trashcanActive) {
            HomeScreenSettings.vibrateIfEnabled(vibrator, vibrateDuration);
            vibrateDuration /= 2;
        }
    }

    @Override
    public void onHoverEnter() {
        manager.hovering = true;
    }
}
