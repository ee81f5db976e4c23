/*
 * Brings one newly added package into the registry. execute only queries the package manager, for
 * the package's launcher activities and its app widget update receivers, and keeps the results in
 * fields. finish merges them into the registry's shared map and sets, clears the package's pending
 * mark and saves state if that mark existed, then tells each listener the package was added.
 * finish reads what execute stored, so it must run after it.
 */
package com.sonyericsson.home.iconcache;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.util.Task;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AddPackageTask extends Task
{

    final PackageRegistry owner;
    private final String packageName;
    private List resolveInfos;
    private ArrayList widgetReceivers;

    public AddPackageTask(PackageRegistry packageregistry, String packageName)
    {
        super("add package");
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void execute()
    {
        // A copy of the shared launcher intent, so narrowing it to this package leaves MAIN_INTENT
        // itself unchanged.
        Intent intent = (new Intent(PackageRegistry.MAIN_INTENT)).setPackage(packageName);
        resolveInfos = owner.packageManager.queryIntentActivities(intent, 0);
        // A null answer is treated as no activities, so finish can iterate without a check.
        if(resolveInfos == null)
            resolveInfos = new ArrayList();
        ArrayList receivers = new ArrayList();
        Intent updateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
        updateIntent.setPackage(packageName);
        List list = owner.packageManager.queryBroadcastReceivers(updateIntent, 0);
        if(list != null)
        {
            Iterator iterator = list.iterator();
            do
            {
                if(!iterator.hasNext())
                    break;
                ResolveInfo receiver = (ResolveInfo)iterator.next();
                // Receivers are kept only as package and class names.
                receivers.add(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            } while(true);
        }
        widgetReceivers = receivers;
    }

    @Override
    public final void finish()
    {
        for(Iterator iterator = resolveInfos.iterator(); iterator.hasNext();)
        {
            ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
            // Keyed by ActivityInfo, so an existing entry with an equal key is replaced rather
            // than added twice.
            owner.resolveInfos.put(new ActivityInfo(resolveinfo), resolveinfo);
        }

        owner.installedPackages.add(packageName);
        owner.widgetReceivers.addAll(widgetReceivers);
        // remove returns true only if the package was pending. Only then is dirty set and
        // saveState called, and saveState writes nothing unless dirty.
        if(owner.pendingPackages.remove(packageName))
        {
            owner.dirty = true;
            owner.saveState();
        }
        PackageListener packagelistener;
        // Listeners hear of the package only after the registry already contains it.
        for(Iterator iterator1 = owner.listeners.iterator(); iterator1.hasNext(); packagelistener.onPackageAdded(packageName))
            packagelistener = (PackageListener)iterator1.next();

    }
}
