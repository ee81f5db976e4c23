/*
 * Refreshes a package whose components have changed. execute queries its current launcher
 * activities and widget update receivers. finish first deletes every registry entry of that
 * package from the activity map and the receiver set, then adds the fresh results, so activities
 * or receivers that have gone are removed. Listeners are then told through onPackageAvailable.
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

final class PackageChangedTask extends Task
{

    final PackageRegistry owner;
    private final String packageName;
    private List resolveInfos;
    private ArrayList widgetReceivers;

    public PackageChangedTask(PackageRegistry packageregistry, String packageName)
    {
        super("package changed");
        owner = packageregistry;
        this.packageName = packageName;
    }

    @Override
    public final void execute()
    {
        Intent intent = (new Intent(PackageRegistry.MAIN_INTENT)).setPackage(packageName);
        resolveInfos = owner.packageManager.queryIntentActivities(intent, 0);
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
                receivers.add(new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name));
            } while(true);
        }
        widgetReceivers = receivers;
    }

    @Override
    public final void finish()
    {
        // Removing through the iterator is the way to delete from the key set while walking it
        // without a ConcurrentModificationException.
        for(Iterator iterator = owner.resolveInfos.keySet().iterator(); iterator.hasNext();)
        {
            ActivityInfo activityinfo = (ActivityInfo)iterator.next();
            if(activityinfo.getPackageName().equals(packageName))
                iterator.remove();
        }

        Iterator iterator1 = resolveInfos.iterator();
        // Added again after the purge, so an activity that still exists ends up with its newest
        // ResolveInfo.
        while(iterator1.hasNext()) 
        {
            ResolveInfo resolveinfo = (ResolveInfo)iterator1.next();
            owner.resolveInfos.put(new ActivityInfo(resolveinfo), resolveinfo);
        }
        iterator1 = owner.widgetReceivers.iterator();
        // The same purge-then-add for widget receivers: a package whose widget providers have gone
        // keeps none.
        while(iterator1.hasNext()) 
        {
            ComponentName receiver = (ComponentName)iterator1.next();
            if(receiver.getPackageName().equals(packageName))
                iterator1.remove();
        }
        owner.widgetReceivers.addAll(widgetReceivers);
        PackageListener packagelistener;
        for(Iterator iterator2 = owner.listeners.iterator(); iterator2.hasNext(); packagelistener.onPackageAvailable(packageName))
            packagelistener = (PackageListener)iterator2.next();

    }
}
