/*
 * Runs the registry's first full scan and makes the registry ready. execute collects enabled
 * applications, every launcher activity and every app widget update receiver. finish replaces the
 * registry's activity map, installed set and receivers with these results, marks external packages
 * without launcher activities as disabled, drops installed packages from the pending set, saves
 * state and runs the tasks queued while loading. Assigning a non-null map to owner.resolveInfos is
 * what runWhenReady checks, so after finish new requests run at once instead of queuing.
 */
package com.sonyericsson.home.iconcache;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.util.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

final class LoadAllPackagesTask extends Task
{

    final PackageRegistry owner;
    private List resolveInfos;
    private HashSet installedPackages;
    private HashSet packagesWithoutActivities;
    private ArrayList widgetReceivers;

    public LoadAllPackagesTask(PackageRegistry packageregistry)
    {
        super("load all applications");
        installedPackages = new HashSet();
        packagesWithoutActivities = new HashSet();
        owner = packageregistry;
    }

    @Override
    public final void execute()
    {
        ArrayList externalPackages = new ArrayList();
        for(Iterator iterator = owner.packageManager.getInstalledApplications(8192).iterator(); iterator.hasNext();)
        {
            ApplicationInfo applicationinfo = (ApplicationInfo)iterator.next();
            // Disabled applications are skipped completely.
            if(!applicationinfo.enabled)
                continue;
            File file = new File(applicationinfo.sourceDir);
            // Applications installed on external storage
            if((0x40000 & applicationinfo.flags) != 0)
            {
                // External packages are decided below, by whether they have a launcher activity,
                // rather than by their source file.
                externalPackages.add(applicationinfo.packageName);
                continue;
            }
            // Other applications count as installed only if their source file exists.
            if(file.exists())
                installedPackages.add(applicationinfo.packageName);
        }

        ArrayList receivers = new ArrayList();
        Intent intent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
        // No package filter, so receivers from every package are collected.
        intent.setPackage(null);
        List list = owner.packageManager.queryBroadcastReceivers(intent, 0);
        if(list != null)
        {
            Iterator receiverIterator = list.iterator();
            do
            {
                if(!receiverIterator.hasNext())
                    break;
                ResolveInfo receiver = (ResolveInfo)receiverIterator.next();
                receivers.add(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            } while(true);
        }
        widgetReceivers = receivers;
        // The shared intent used as it is, which returns the launcher activities of all packages.
        resolveInfos = owner.packageManager.queryIntentActivities(PackageRegistry.MAIN_INTENT, 0);
        if(resolveInfos == null)
            resolveInfos = new ArrayList();
        for(Iterator packageIterator = externalPackages.iterator(); packageIterator.hasNext();)
        {
            String packageName = (String)packageIterator.next();
            boolean hasActivity = false;
            // Package names are compared case-insensitively. For example, an external package with
            // one launcher activity becomes installed, and one with none goes to
            // packagesWithoutActivities.
            for(Iterator infoIterator = resolveInfos.iterator(); infoIterator.hasNext();)
            {
                String activityPackage = ((ResolveInfo)infoIterator.next()).activityInfo.packageName;
                if(activityPackage != null && activityPackage.equalsIgnoreCase(packageName))
                {
                    hasActivity = true;
                    break;
                }
            }
            if(hasActivity)
                installedPackages.add(packageName);
            else
                packagesWithoutActivities.add(packageName);
        }
    }

    @Override
    public final void finish()
    {
        // A new map rather than a merge, so entries from before the full load are dropped; this
        // assignment is also what makes the registry ready.
        owner.resolveInfos = new HashMap();
        for(Iterator iterator = resolveInfos.iterator(); iterator.hasNext();)
        {
            ResolveInfo resolveinfo = (ResolveInfo)iterator.next();
            owner.resolveInfos.put(new ActivityInfo(resolveinfo), resolveinfo);
        }

        owner.installedPackages = installedPackages;
        // The set now belongs to the owner, and the task drops its own reference.
        installedPackages = null;
        owner.disabledPackages.addAll(packagesWithoutActivities);
        owner.widgetReceivers.clear();
        owner.widgetReceivers.addAll(widgetReceivers);
        widgetReceivers = null;
        // Non-short-circuit | so removeAll always runs. Example: pending {a, b} and installed {a}
        // leave pending {b} and set dirty, so saveState writes {b}.
        owner.dirty = owner.pendingPackages.removeAll(owner.installedPackages) | owner.dirty;
        owner.saveState();
        Runnable runnable;
        // Queued runnables run in the order they were added, and each one only enqueues its task
        // on the worker.
        for(Iterator iterator1 = owner.pendingTasks.iterator(); iterator1.hasNext(); runnable.run())
            runnable = (Runnable)iterator1.next();

        owner.pendingTasks.clear();
        // Cleared after draining; runWhenReady no longer adds to it, because resolveInfos is now
        // non-null.
        owner.pendingTasks = null;
    }
}
