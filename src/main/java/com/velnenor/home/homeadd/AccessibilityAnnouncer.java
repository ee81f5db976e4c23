/*
 * Sends accessibility announcements for an AddWidgetView, either at once or after a delay through
 * a Handler. Both paths do nothing while the system accessibility manager is disabled. Delayed
 * announcements are queued as AnnounceRunnable tasks, and cancelAnnouncements drops them all.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.os.Handler;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

final class AccessibilityAnnouncer {
    final AccessibilityManager accessibilityManager;
    private final Handler handler;
    final AddWidgetView view;

    public AccessibilityAnnouncer(AddWidgetView view) {
        this.view = view;
        // The no-argument Handler binds to the looper of the thread that builds the announcer, so
        // delayed announcements run on that thread.
        this.handler = new Handler();
        this.accessibilityManager = (AccessibilityManager) view.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public final void cancelAnnouncements() {
        // A null token removes every pending callback and message on this handler, which means
        // every queued delayed announcement.
        this.handler.removeCallbacksAndMessages(null);
    }

    public final void announce(String text) {
        if (this.accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(128);
            event.setContentDescription(text);
            this.accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * The delay is in milliseconds. The enabled check is made when the task is posted, not when it
     * runs.
     */
    public final void announceDelayed(String text, int delay) {
        if (this.accessibilityManager.isEnabled()) {
            this.handler.postDelayed(new AnnounceRunnable(this, text), delay);
        }
    }
}
