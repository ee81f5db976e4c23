/*
 * Tracks the launcher's view of installed packages: launcher activities with their ResolveInfo,
 * installed, pending and disabled package sets, and app widget receivers. The constructor starts
 * an asynchronous read of the stored pending set. Its callback enqueues the full load on a worker,
 * and until that load's finish assigns resolveInfos, runWhenReady queues every package event.
 * After that, each notify method becomes a task whose execute queries the package manager and
 * whose finish updates these fields and calls the listeners. pendingPackages is the only persisted
 * part, written by saveState when dirty.
 */
package com.sonyericsson.home.iconcache;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.Worker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public final class PackageRegistry
{

    private Context appContext;
    final PackageManager packageManager;
    final ArrayList<PackageListener> listeners = new ArrayList<PackageListener>();
    final Worker workQueue;
    /**
     * Null until the first full load finishes; runWhenReady, getActivities and containsActivity
     * treat null as not ready.
     */
    HashMap<ActivityInfo, ResolveInfo> resolveInfos;
    /**
     * Not created by the constructor; null until the first full load hands its set over.
     */
    HashSet installedPackages;
    /**
     * Packages marked through markPending; a package leaves the set once it is found installed.
     * This is the only state saveState stores.
     */
    HashSet pendingPackages;
    /**
     * Known packages that cannot be used: external ones without a launcher activity, and ones
     * reported unavailable.
     */
    HashSet disabledPackages;
    HashSet widgetReceivers;
    /**
     * A '|'-separated list of hidden activity class names, read once in the constructor.
     */
    private String hiddenPackages;
    /**
     * Maps a class name to a replacement component; getActivityClassName reads it.
     */
    private HashMap componentOverrides;
    /**
     * Set when pendingPackages changed after the last save; saveState clears it.
     */
    boolean dirty;
    /**
     * Runnables waiting for the first full load; set to null once they have run.
     */
    LinkedList pendingTasks;
    private boolean safeMode;
    /**
     * The launcher activity query built in the static block; tasks copy it before narrowing it to
     * one package.
     */
    static final Intent MAIN_INTENT;

    public PackageRegistry(Context context)
    {
        disabledPackages = new HashSet();
        pendingTasks = new LinkedList();
        widgetReceivers = new HashSet();
        safeMode = false;
        pendingPackages = new HashSet();
        componentOverrides = new HashMap();
        packageManager = context.getPackageManager();
        hiddenPackages = HomeScreenSettings.getHiddenActivities(context);
        safeMode = packageManager.isSafeMode();
        HashMap hashmap = new HashMap();
        // Two class names map to the same component; lookup uses the class name alone, and the
        // package is checked afterwards.
        hashmap.put("com.google.android.youtube.HomeActivity", new ComponentName("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"));
        hashmap.put("com.google.android.youtube.app.froyo.phone.HomeActivity", new ComponentName("com.google.android.youtube", "com.google.android.youtube.app.honeycomb.Shell$HomeActivity"));
        componentOverrides = hashmap;
        appContext = context.getApplicationContext();
        // Every task shown in this package is enqueued on this worker.
        workQueue = Worker.forThread(1);
        // Started last, after every field exists, because the callback uses pendingPackages and
        // workQueue.
        Storage.readRoot(context, "packageloader", new PackageLoadCallback(this));
    }

    final ResolveInfo getResolveInfo(ActivityInfo activityinfo)
    {
        return (ResolveInfo)resolveInfos.get(activityinfo);
    }

    /**
     * Returns the override class only when one exists for className and its package equals
     * packageName; otherwise it returns null, including for null arguments. A leading '.' in the
     * override class is completed with packageName, as ShortcutHelper.prefixClassName does.
     */
    public final String getActivityClassName(String className, String packageName)
    {
        if(className == null || packageName == null)
            return null;
        ComponentName componentname = (ComponentName)componentOverrides.get(className);
        if(componentname == null || componentname.getPackageName() == null || !componentname.getPackageName().equals(packageName))
        {
            return null;
        } else
        {
            String overrideClass = componentname.getClassName();
            if(packageName != null && overrideClass != null && overrideClass.startsWith("."))
                overrideClass = packageName + overrideClass;
            return overrideClass;
        }
    }

    public final void addListener(PackageListener packagelistener)
    {
        listeners.add(packagelistener);
    }

    /**
     * Before the first full load finishes, the runnable is queued and later run by
     * LoadAllPackagesTask.finish; after that, it runs at once on the caller's thread.
     */
    public final void runWhenReady(Runnable runnable)
    {
        if(resolveInfos != null)
            runnable.run();
        else
            pendingTasks.add(runnable);
    }

    public final void markPending(String packageName)
    {
        // | rather than || so add always runs; dirty stays true once set, until saveState clears
        // it.
        dirty = pendingPackages.add(packageName) | dirty;
    }

    /**
     * Each name gets its own task, so listeners get one onPackageAvailable for each package.
     */
    public final void notifyPackagesAvailable(String packageNames[])
    {
        int count = packageNames.length;
        for(int i = 0; i < count; i++)
        {
            String packageName = packageNames[i];
            runWhenReady(new PackageAvailableRunnable(this, packageName));
        }

    }

    /**
     * Returns the live key set, or null before the first load.
     */
    public final Set getActivities()
    {
        if(resolveInfos != null)
            return resolveInfos.keySet();
        else
            return null;
    }

    /**
     * Needs the first load to have finished, because resolveInfos is used without a null check;
     * the result is a new set.
     */
    public final Set getActivitiesForPackage(String packageName)
    {
        Set result = new HashSet();
        for(Iterator iterator = resolveInfos.keySet().iterator(); iterator.hasNext();)
        {
            ActivityInfo activityinfo = (ActivityInfo)iterator.next();
            if(activityinfo.getPackageName().equals(packageName))
                result.add(activityinfo);
        }

        return result;
    }

    public final void removeListener(PackageListener packagelistener)
    {
        listeners.remove(packagelistener);
    }

    /**
     * One task per package, and each passes a one-element array to the listeners.
     */
    public final void notifyPackagesUnavailable(String packageNames[])
    {
        int count = packageNames.length;
        for(int i = 0; i < count; i++)
        {
            String packageName = packageNames[i];
            runWhenReady(new PackageUnavailableRunnable(this, packageName));
        }

    }

    public final boolean containsActivity(ActivityInfo activityinfo)
    {
        if(resolveInfos != null)
            return resolveInfos.containsKey(activityinfo);
        else
            return false;
    }

    /**
     * A linear scan over all activities that compares class and package names; it needs the first
     * load to have finished, because getActivities returns null before that.
     */
    public final boolean hasActivity(String className, String packageName)
    {
        Iterator iterator;
        for(iterator = getActivities().iterator(); iterator.hasNext();)
        {
            ActivityInfo activityinfo = (ActivityInfo)iterator.next();
            if(activityinfo.getClassName().equals(className) && activityinfo.getPackageName().equals(packageName))
                return true;
        }

        return false;
    }

    /**
     * Worked case: with hiddenPackages "a.B|c.D", class c.D gives "|a.B|c.D|", which contains
     * "|c.D|", so it is hidden; class a does not match, because "|a|" is not a substring.
     */
    public final Set getVisibleActivities()
    {
        HashSet hashset = new HashSet();
        Iterator iterator = resolveInfos.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ActivityInfo activityinfo = (ActivityInfo)iterator.next();
            // A whole-name test: a class counts as hidden when its name stands between '|'
            // separators in the hiddenPackages string.
            if(!("|" + hiddenPackages + "|").contains("|" + activityinfo.getClassName() + "|"))
                hashset.add(activityinfo);
        } while(true);
        return hashset;
    }

    /**
     * The same whole-name hidden test as getVisibleActivities, limited to one package.
     */
    public final Set getVisibleActivitiesForPackage(String packageName)
    {
        HashSet hashset = new HashSet();
        Iterator iterator = resolveInfos.keySet().iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            ActivityInfo activityinfo = (ActivityInfo)iterator.next();
            if(activityinfo.getPackageName().equals(packageName) && !("|" + hiddenPackages + "|").contains("|" + activityinfo.getClassName() + "|"))
                hashset.add(activityinfo);
        } while(true);
        return hashset;
    }

    /**
     * An activity missing from the map is visible only if its package is in the disabled set. A
     * mapped activity whose application carries the flag below is not visible. Any other mapped
     * activity is visible.
     */
    public final boolean isActivityVisible(ActivityInfo activityinfo)
    {
        ResolveInfo resolveinfo = (ResolveInfo)resolveInfos.get(activityinfo);
        if(resolveinfo == null)
        {
            if(!disabledPackages.contains(activityinfo.getPackageName()))
                return false;
        } else
        // System applications
        if((resolveinfo.activityInfo.applicationInfo.flags & 1) != 0)
            return false;
        return true;
    }

    /**
     * The live set, null until the first load finishes.
     */
    public final Set getInstalledPackages()
    {
        return installedPackages;
    }

    public final void notifyPackageAdded(String packageName)
    {
        runWhenReady(new PackageAddedRunnable(this, packageName));
    }

    /**
     * Returns the registry's own set rather than a copy, so changes made by the caller change
     * registry state.
     */
    public final Set getPendingPackages()
    {
        return pendingPackages;
    }

    public final void notifyPackageChanged(String packageName)
    {
        runWhenReady(new PackageChangedRunnable(this, packageName));
    }

    public final Set getDisabledPackages()
    {
        return disabledPackages;
    }

    public final void notifyPackageRemoved(String packageName)
    {
        runWhenReady(new PackageRemovedRunnable(this, packageName));
    }

    public final Set getWidgetReceivers()
    {
        return widgetReceivers;
    }

    /**
     * As in markPending, dirty is set only when the set actually changed.
     */
    public final void unmarkPending(String packageName)
    {
        dirty = pendingPackages.remove(packageName) | dirty;
    }

    public final boolean isSafeMode()
    {
        return safeMode;
    }

    /**
     * Drops what a removed package leaves besides its activities: its widget receivers and its
     * disabled mark.
     */
    static void notifyRemovedListeners(PackageRegistry registry, String packageName)
    {
        for(Iterator iterator = registry.widgetReceivers.iterator(); iterator.hasNext();)
        {
            ComponentName receiver = (ComponentName)iterator.next();
            if(receiver.getPackageName().equals(packageName))
                iterator.remove();
        }
        registry.disabledPackages.remove(packageName);
    }

    /**
     * Writes nothing unless dirty. A non-empty pending set is stored under version 1, the only
     * version PackageLoadCallback reads back. An empty set deletes the stored root, so a later
     * start finds none.
     */
    public final void saveState()
    {
        if(dirty)
        {
            if(pendingPackages.size() > 0)
            {
                Root root = new Root("packageloader");
                root.putInt("version", 1);
                root.addChild(pendingPackages.getClass(), NodeManager.toNode(pendingPackages));
                Storage.writeRoot(appContext, root);
            } else
            {
                Storage.deleteRoot(appContext, "packageloader");
            }
            dirty = false;
        }
    }

    static 
    {
        MAIN_INTENT = new Intent();
        MAIN_INTENT.setAction("android.intent.action.MAIN");
        MAIN_INTENT.addCategory("android.intent.category.LAUNCHER");
    }
}
