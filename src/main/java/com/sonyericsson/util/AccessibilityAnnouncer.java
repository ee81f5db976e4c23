/*
 * Wraps the system AccessibilityManager, taken from a view's context. sendEvent builds an event
 * tagged with the app's package and this class's name, and sends it only while accessibility is
 * on; announce and announceDelayed build on it. Delayed announcements go through a main-thread
 * Handler, so cancelPending and release can drop them. Listener registration keeps at most one
 * StateListener adapter registered with the manager at a time.
 */
package com.sonyericsson.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

/**
 * Sends spoken feedback through the accessibility service, at once or after a delay, and tells a
 * listener when accessibility is switched on or off.
 */
public final class AccessibilityAnnouncer {
    // Delay of announceDelayed, so that the announcement follows the animation that caused it.
    private static final int ANNOUNCE_DELAY_MS = 1000;

    final AccessibilityManager accessibilityManager;

    private final String packageName;

    /**
     * Bound to the main looper, so delayed announcements run on the main thread whatever thread
     * posted them. cancelPending clears every message on this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The adapter currently registered with the manager, kept so that it can be unregistered; null
     * when there is none.
     */
    private StateListener stateListener;

    public AccessibilityAnnouncer(View decorView) {
        Context context = decorView.getContext();
        packageName = context.getPackageName();
        accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Forwards accessibility on/off changes to the listener. A second call replaces the first
     * listener; null removes it.
     */
    public void setListener(StateChangeListener listener) {
        if (stateListener != null) {
            // The old adapter is removed before a new one is added, so switching listeners never
            // leaves two registered.
            accessibilityManager.removeAccessibilityStateChangeListener(stateListener);
            stateListener = null;
        }

        if (listener != null) {
            stateListener = new StateListener(listener);
            accessibilityManager.addAccessibilityStateChangeListener(stateListener);
        }
    }

    /**
     * Removes the listener and any pending announcement.
     */
    public void release() {
        setListener(null);
        cancelPending();
    }

    /**
     * Removes every delayed announcement that has not been sent.
     */
    public void cancelPending() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isEnabled() {
        return accessibilityManager.isEnabled();
    }

    /**
     * Sends an event of the given type with the text, if accessibility is on.
     */
    public void sendEvent(int eventType, String text) {
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
            event.setPackageName(packageName);
            // The class name is this announcer's, not the name of the view it was built from.
            event.setClassName(getClass().getName());
            event.getText().add(text);
            event.setContentDescription(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Announces the text at once.
     */
    public void announce(String text) {
        sendEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT, text);
    }

    /**
     * Announces the text after a fixed delay. Nothing is queued while accessibility is off.
     */
    public void announceDelayed(String text) {
        if (accessibilityManager.isEnabled()) {
            // Enabled is checked now and again in sendEvent when the 1000 ms have passed. Text
            // queued while accessibility is on is therefore dropped if it is turned off within
            // that second.
            handler.postDelayed(new AnnounceRunnable(text), ANNOUNCE_DELAY_MS);
        }
    }

    private final class AnnounceRunnable implements Runnable {
        private final String text;

        AnnounceRunnable(String text) {
            this.text = text;
        }

        @Override
        public void run() {
            // Runs on the main thread once the delay has passed, and so goes through sendEvent's
            // enabled check again.
            announce(text);
        }
    }

    /**
     * Static, so it holds only the listener and not the announcer.
     */
    private static final class StateListener
            implements AccessibilityManager.AccessibilityStateChangeListener {
        private final StateChangeListener listener;

        StateListener(StateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAccessibilityStateChanged(boolean enabled) {
            // The enabled flag is not passed on; a listener that needs it can call isEnabled.
            listener.onStateChanged();
        }
    }
}
