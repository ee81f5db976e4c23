/*
 * Single no-argument callback; the listener reads the new state itself.
 */
package com.sonyericsson.util;

/**
 * Told when the accessibility state watched by {@link AccessibilityAnnouncer} changes.
 */
public interface StateChangeListener {
    void onStateChanged();
}
