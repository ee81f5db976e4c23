/*
 * Carries the package and class that provide an advanced widget, its UUID and optional custom
 * settings. Because only the UUID takes part in equals and hashCode, two placements of the same
 * widget stay distinct, and one placement stays equal to itself whatever names it carries.
 */
package com.sonyericsson.home.data;

import java.util.HashMap;
import java.util.UUID;

/**
 * An advanced widget, identified by a UUID of its own: two infos are equal when their UUIDs are.
 */
public class AdvWidgetInfo extends Info {
    private final String packageName;
    private final String className;
    private final UUID uuid;
    private final HashMap customSettings;

    public AdvWidgetInfo(String packageName, String className, UUID uuid) {
        this(packageName, className, uuid, null);
    }

    /**
     * @param customSettings String to String settings applied once to the new widget, or null
     */
    public AdvWidgetInfo(String packageName, String className, UUID uuid, HashMap customSettings) {
        this.packageName = packageName;
        this.className = className;
        // Must not be null, since equals and hashCode call methods on it.
        this.uuid = uuid;
        // The map is kept as given, not copied, so later changes to it show through
        // getCustomSettings.
        this.customSettings = customSettings;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * May be null or empty.
     */
    public String getClassName() {
        return className;
    }

    public UUID getUuid() {
        return uuid;
    }

    public HashMap getCustomSettings() {
        return customSettings;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof AdvWidgetInfo && uuid.equals(((AdvWidgetInfo) o).uuid));
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return "AdvWidgetInfo[" + uuid + " " + packageName + "/" + className + "]";
    }
}
