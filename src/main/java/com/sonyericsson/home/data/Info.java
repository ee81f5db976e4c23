/*
 * Base type for every home screen item: each instance gets a process-wide unique id, and
 * subclasses override the defaults of no intent, title or package, removable, enabled and not
 * fixed.
 */
package com.sonyericsson.home.data;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An item the home screen shows: an activity, a shortcut, a folder or a widget. Subclasses define
 * equality by value where callers compare infos; the base keeps identity.
 */
public abstract class Info {
    /**
     * Shared by all instances and threads; getAndIncrement hands out 1, 2, 3 and so on, and no two
     * instances ever get the same value.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    /** Unique per instance, so copies of an equal info get ids of their own. */
    private final long id = nextId.getAndIncrement();

    protected Info() {
    }

    /**
     * The stable id the adapters report for this item.
     */
    public long getId() {
        return id;
    }

    /**
     * A new launch intent each call, or null when there is nothing to launch.
     */
    public Intent getIntent() {
        return null;
    }

    public String getTitle() {
        return null;
    }

    /**
     * The owning package, or null when the item has none.
     */
    public String getPackageName() {
        return null;
    }

    public boolean isRemovable() {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isFixed() {
        return false;
    }
}
