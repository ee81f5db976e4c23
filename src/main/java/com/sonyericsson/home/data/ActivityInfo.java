/*
 * Describes a launchable activity by package and class name and builds the launcher intent that
 * starts it; equality and hashing use both names and allow either to be null.
 */
package com.sonyericsson.home.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

/**
 * A launchable activity, equal to any other ActivityInfo of the same package and class.
 */
public class ActivityInfo extends Info {
    private final String packageName;
    private final String className;

    public ActivityInfo(String packageName, String className) {
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * An equal copy that is a new instance.
     */
    public ActivityInfo(ActivityInfo other) {
        this(other.packageName, other.className);
    }

    /**
     * Takes the names from the resolved activity, so a result of queryIntentActivities becomes an
     * ActivityInfo equal to any other for the same component.
     */
    public ActivityInfo(ResolveInfo resolveInfo) {
        this(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    @Override
    public Intent getIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(new ComponentName(packageName, className));
        // NEW_TASK starts the activity in a task of its own, and RESET_TASK_IF_NEEDED resets an
        // existing task the way a launcher does when it brings that task back.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ActivityInfo)) {
            return false;
        }
        ActivityInfo other = (ActivityInfo) o;
        return equal(packageName, other.packageName) && equal(className, other.className);
    }

    @Override
    public int hashCode() {
        // Multiplying by 31 usually keeps swapped names apart, so a/b and b/a hash differently;
        // equal infos always hash the same, and a null name counts as 0.
        return (packageName == null ? 0 : packageName.hashCode()) * 31
                + (className == null ? 0 : className.hashCode());
    }

    @Override
    public String toString() {
        return "ActivityInfo[" + packageName + "/" + className + "]";
    }

    static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
