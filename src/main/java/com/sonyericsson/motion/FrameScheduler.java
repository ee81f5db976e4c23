/*
 * Keeps a list of frame callbacks and, on each dispatchFrame, calls them all with one shared
 * uptime timestamp, dropping those that return false. The handler object doubles as the lock on
 * the list, so registering and unregistering from other threads cannot interleave with a dispatch.
 */
package com.sonyericsson.motion;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class FrameScheduler {
    protected final Handler handler;
    protected final List callbacks;
    protected final HashMap registry;
    protected final List expired;

    /**
     * While true, register ignores new callbacks.
     */
    protected boolean paused;

    public FrameScheduler() {
        handler = new Handler();
        callbacks = new ArrayList();
        registry = new HashMap();
        expired = new ArrayList();
    }

    public final void dispatchFrame() {
        final long time = SystemClock.uptimeMillis();

        synchronized (handler) {
            final int count = callbacks.size();
            for (int i = 0; i < count; i++) {
                final FrameCallback callback = (FrameCallback) callbacks.get(i);
                // Expired callbacks are collected first, because removing them inside the indexed
                // loop would shift later entries and skip one.
                if (!callback.doFrame(time)) {
                    expired.add(callback);
                }
            }

            // Removing from expired back to front also empties it, leaving it ready for the next
            // frame.
            for (int i = expired.size() - 1; i >= 0; i--) {
                callbacks.remove(expired.remove(i));
            }
        }
    }

    public final void register(final FrameCallback callback) {
        synchronized (handler) {
            // A callback that is already registered is not added again, so it runs at most once
            // per frame.
            if (!paused && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final void unregister(final FrameCallback callback) {
        synchronized (handler) {
            callbacks.remove(callback);
        }
    }
}
