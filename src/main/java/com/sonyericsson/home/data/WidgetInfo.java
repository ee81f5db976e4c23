/*
 * Immutable value for a widget: the bound id plus the provider package and class. Widgets are
 * equal only when all three fields match.
 */
package com.sonyericsson.home.data;

import android.content.ComponentName;

/**
 * An app widget. The id 0 means the widget is not bound yet (pending).
 */
public class WidgetInfo extends Info {
    private final int appWidgetId;
    private final String className;
    private final String packageName;

    public WidgetInfo(int appWidgetId, String className, String packageName) {
        this.appWidgetId = appWidgetId;
        this.className = className;
        this.packageName = packageName;
    }

    public int getAppWidgetId() {
        return appWidgetId;
    }

    public int getWidgetId() {
        return appWidgetId;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * The widget's provider component.
     */
    public ComponentName getProviderName() {
        // A new ComponentName on each call, built from the stored package and class.
        return new ComponentName(packageName, className);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetInfo)) {
            return false;
        }
        WidgetInfo other = (WidgetInfo) o;
        // Two pending widgets with id 0 and the same provider are equal, so a set finds only one
        // of them.
        return appWidgetId == other.appWidgetId && ActivityInfo.equal(className, other.className)
                && ActivityInfo.equal(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        // Leaves the package out, which stays consistent because equal widgets share id and class;
        // for example, id 5 with a null class hashes to 155.
        return appWidgetId * 31 + (className == null ? 0 : className.hashCode());
    }

    @Override
    public String toString() {
        return "WidgetInfo[" + appWidgetId + " " + packageName + "/" + className + "]";
    }
}
