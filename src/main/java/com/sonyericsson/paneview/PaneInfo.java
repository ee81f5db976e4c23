package com.sonyericsson.paneview;

import android.graphics.Rect;

import com.sonyericsson.util.UpdateListener;

import java.util.ArrayList;

/**
 * Contains specific pane information.
 * Used in {@link PaneAdapter#fillPaneInfo(int, PaneInfo)}
 */
public final class PaneInfo implements UpdateListener {
    /**
     * This pool is one static, unsynchronized list. onUpdate returns instances to it, and obtain
     * reuses the most recently returned one first.
     */
    private static ArrayList pool = new ArrayList();

    /**
     * Bounds of the pane.
     */
    public Rect bounds = new Rect();

    /**
     * The index of the pane.
     */
    public int index;

    /**
     * The z-order of the pane.
     */
    public int order;

    /**
     * Constructor. Private, use
     *     {@link #obtain()} to get objects of this type.
     */
    private PaneInfo() {

    }

    /**
     * Obtain an instance of this class.
     * @return an instance of this class
     */
    public static PaneInfo obtain() {
        if (pool.isEmpty()) {
            return new PaneInfo();
        } else {
            // A reused instance keeps its old order value, because onUpdate clears only bounds and
            // index.
            return (PaneInfo) pool.remove(pool.size() - 1);
        }
    }

    /**
     * Copies the contents of the supplied info into this object.
     * @param other An info.
     */
    public  void copyFrom(final PaneInfo other) {
        index = other.index;
        order = other.order;
        bounds.set(other.bounds);
    }

    @Override
    public void onUpdate() {
        // Calling onUpdate hands this instance back to the pool. Call it only once per obtain;
        // each call adds the instance again.
        bounds.setEmpty();
        index = 0;
        pool.add(this);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Equality ignores order and compares only bounds and index.
        final PaneInfo info = (PaneInfo)o;

        if (bounds != null ? !bounds.equals(info.bounds) : info.bounds != null) {
            return false;
        }

        return index == info.index;
    }

    @Override
    public int hashCode() {
        // Every call throws, so PaneInfo cannot be held in hash-based collections.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "Pane " + index + " - " + bounds;
    }
}
