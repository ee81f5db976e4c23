/*
 * Callbacks the registry's tasks make after updating the registry, one for each kind of package
 * event.
 */
package com.sonyericsson.home.iconcache;

public interface PackageListener
{

    public abstract void onPackageAdded(String packageName);

    public abstract void onPackagesUnavailable(String packageNames[]);

    public abstract void onPackageAvailable(String packageName);

    public abstract void onPackageRemoved(String packageName);
}
