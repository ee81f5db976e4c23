/*
 * Keeps recycled Rects in a static list used as a stack. obtain takes the most recently recycled
 * rect, or allocates one when the list is empty; recycle pushes a rect onto the list, which has no
 * size limit.
 */
package com.sonyericsson.util;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * A pool of Rect objects for short-lived use on the UI thread. Callers overwrite the contents of
 * an obtained rect, so rects are handed out as they were recycled.
 */
public final class RectPool {
    private static final ArrayList pool = new ArrayList();

    private RectPool() {
    }

    /**
     * Returns a pooled rect, or a new one when the pool is empty.
     */
    public static Rect obtain() {
        if (pool.isEmpty()) {
            return new Rect();
        }

        // Taking from the end avoids shifting the rest of the ArrayList.
        return (Rect) pool.remove(pool.size() - 1);
    }

    /**
     * Hands a rect back to the pool. It must not be used by the caller afterwards.
     */
    public static void recycle(Rect rect) {
        pool.add(rect);
    }
}
