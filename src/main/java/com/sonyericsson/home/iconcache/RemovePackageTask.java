package com.sonyericsson.home.iconcache;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.util.Task;

import java.util.ArrayList;

/**
 * Task which makes sure we remove all data for a package.
 */
final class RemovePackageTask extends Task {
    final PackageRegistry owner;
    private final String packageName;

    /**
     * Creates a new task instance for removing the specified package
     * @param owner The package registry holding the package data
     * @param packageName The package to remove
     */
    public RemovePackageTask(PackageRegistry owner, String packageName) {
        super("remove package");
        this.owner = owner;
        this.packageName = packageName;
    }

    @Override
    public final void execute() {
        // Nothing to do.
    }

    @Override
    public final void finish() {
        // Remove activity resolve infos for the package
        ArrayList<ActivityInfo> changedInfos = new ArrayList<>();
        // Matching keys are collected first and removed afterwards. Removing from the key set
        // while iterating it would throw ConcurrentModificationException.
        for (ActivityInfo info : owner.resolveInfos.keySet()) {
            if (info.getPackageName().equals(packageName)) {
                changedInfos.add(info);
            }
        }
        for (ActivityInfo changed : changedInfos) {
            owner.resolveInfos.remove(changed);
        }
        // Remove the package from installed packages
        owner.installedPackages.remove(packageName);
        // The data is removed before any listener is told, so listeners already see the package as
        // gone.
        PackageRegistry.notifyRemovedListeners(owner, packageName);
        for (PackageListener listener : owner.listeners) {
            listener.onPackageRemoved(packageName);
        }
    }
}
