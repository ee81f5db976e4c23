/*
 * Restores a package that has become available again. execute looks up its launcher activities.
 * finish adds them to the activity map, takes the package out of the disabled set, adds it to the
 * installed set and calls onPackageAvailable on each listener. Existing entries for the package
 * are not cleared first; a put with an equal key replaces that entry.
 */
package com.sonyericsson.home.iconcache;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.util.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class PackageAvailableTask extends Task
{

    final PackageRegistry owner;
    private final String packageName;
    private List resolveInfos;

    public PackageAvailableTask(PackageRegistry packageregistry, String packageName)
    {
        super("package available");
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void execute()
    {
        // A copy of the shared launcher intent, narrowed to this package.
        Intent intent = (new Intent(PackageRegistry.MAIN_INTENT)).setPackage(packageName);
        resolveInfos = owner.packageManager.queryIntentActivities(intent, 0);
        // A null answer is treated as no activities.
        if(resolveInfos == null)
            resolveInfos = new ArrayList();
    }

    @Override
    public final void finish()
    {
        for(Iterator iterator = resolveInfos.iterator(); iterator.hasNext();)
        {
            ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
            owner.resolveInfos.put(new ActivityInfo(resolveinfo), resolveinfo);
        }

        owner.disabledPackages.remove(packageName);
        owner.installedPackages.add(packageName);
        String packageNames[] = new String[1];
        packageNames[0] = packageName;
        PackageListener packagelistener;
        for(Iterator iterator1 = owner.listeners.iterator(); iterator1.hasNext(); packagelistener.onPackageAvailable(packageName))
            packagelistener = (PackageListener)iterator1.next();

    }
}
