/*
 * Holds one queued announcement. When run, it builds an accessibility event of a fixed type
 * carrying the stored text and sends it through the owning announcer's accessibility manager.
 */
package com.velnenor.home.homeadd;

import android.view.accessibility.AccessibilityEvent;

final class AnnounceRunnable implements Runnable {
    final AccessibilityAnnouncer announcer;
    final int eventType;
    final String text;

    AnnounceRunnable(AccessibilityAnnouncer announcer, String text) {
        this.announcer = announcer;
        this.eventType = 4;
        this.text = text;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AccessibilityEvent event = AccessibilityEvent.obtain(this.eventType);
        event.setContentDescription(this.text);
        this.announcer.accessibilityManager.sendAccessibilityEvent(event);
    }
}
