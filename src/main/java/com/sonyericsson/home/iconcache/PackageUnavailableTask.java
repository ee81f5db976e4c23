/*
 * Withdraws a package that has become unavailable. execute does nothing. finish removes all of the
 * package's activities from the map, moves it from the installed set to the disabled set, and
 * passes a one-element array to each listener's onPackagesUnavailable. Widget receivers and
 * pending marks are left as they are.
 */
package com.sonyericsson.home.iconcache;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.util.Task;

import java.util.Iterator;

final class PackageUnavailableTask extends Task
{

    final PackageRegistry owner;
    private final String packageName;

    public PackageUnavailableTask(PackageRegistry packageregistry, String packageName)
    {
        super("package unavailable");
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void execute()
    {
    }

    @Override
    public final void finish()
    {
        // Removing through the iterator keeps the walk over the key set valid.
        for(Iterator iterator = owner.resolveInfos.keySet().iterator(); iterator.hasNext();)
        {
            ActivityInfo activityinfo = (ActivityInfo)iterator.next();
            if(activityinfo.getPackageName().equals(packageName))
                iterator.remove();
        }
        owner.installedPackages.remove(packageName);
        owner.disabledPackages.add(packageName);
        String packageNames[] = new String[1];
        packageNames[0] = packageName;
        PackageListener packagelistener;
        for(Iterator iterator1 = owner.listeners.iterator(); iterator1.hasNext(); packagelistener.onPackagesUnavailable(packageNames))
            packagelistener = (PackageListener)iterator1.next();

    }
}
