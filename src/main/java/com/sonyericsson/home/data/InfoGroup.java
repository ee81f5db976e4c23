/*
 * A named folder identified by a UUID. The public constructor draws a random UUID, and the
 * package-private one restores a stored UUID for the factory; equals and hashCode both use only
 * the UUID.
 */
package com.sonyericsson.home.data;

import java.util.UUID;

/**
 * A folder. It holds only its name and UUID; the infos inside are kept by the
 * {@link InfoGroupInterface} under the UUID. Groups are equal when their UUIDs are.
 */
public class InfoGroup extends Info {
    private final UUID uuid;
    /**
     * Mutable and left out of equals and hashCode, so renaming a group kept in a hash set or map
     * does not lose it there.
     */
    private String name;

    /**
     * A new group with a new random UUID.
     */
    public InfoGroup(String name) {
        this(name, UUID.randomUUID());
    }

    InfoGroup(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getTitle() {
        return name;
    }

    /**
     * Called after the contents or the name changed. The group holds no derived state (its icon
     * is rebuilt by the icon cache when the group manager reports the change), so there is
     * nothing to recompute here.
     */
    public void refresh() {
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof InfoGroup && uuid.equals(((InfoGroup) o).uuid));
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        // Puts the UUID before the name, so groups with the same name can be told apart in logs.
        return "InfoGroup[" + uuid + " " + name + "]";
    }
}
