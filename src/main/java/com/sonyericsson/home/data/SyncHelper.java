/*
 * Static routines that compare item collections with the PackageRegistry. Most public methods are
 * aliases: sync, syncItems and the registry form of syncInfos run syncAll; the available-package
 * variants run syncPackage; the removed-package variants run removePackage; syncActivities and the
 * Set form of syncInfos run addMissing alone. A full or per-package sync first reports stale
 * activities through removeMissing, then missing ones through addMissing.
 */
package com.sonyericsson.home.data;

import com.sonyericsson.home.iconcache.PackageRegistry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Compares a collection of infos with the installed activities and reports the differences to a
 * {@link Syncable}: activities missing from the collection as added, infos whose activity is gone
 * as removed. Every method returns true when a callback reported a change. The collection is only
 * read (callers pass copies, as the callbacks change the live lists); null elements are skipped,
 * and the removed infos passed on are the collection's own instances.
 * <p>
 * Runs on the main thread once the registry is loaded (PackageRegistry.runWhenReady).
 */
public final class SyncHelper {

    /**
     * Receives the changes found by a sync.
     */
    public interface Syncable {
        /**
         * An installed activity that the collection lacks.
         * @return true if the callback changed something
         */
        boolean onInfoAdded(Info info);

        /**
         * An info of the collection whose activity or package is gone.
         * @return true if the callback changed something
         */
        boolean onInfoRemoved(Info info);
    }

    private SyncHelper() {
    }

    /**
     * Full sync: visible activities missing from the collection are added; activities no longer
     * installed are removed, except those of packages that are disabled (e.g. on an unmounted SD
     * card) or still pending installation.
     */
    public static boolean syncAll(Syncable syncable, Collection<?> infos, PackageRegistry registry) {
        // Passing null as the package makes removeMissing check the activities of every package.
        boolean changed = removeMissing(syncable, infos, registry, null);
        // addMissing runs whatever removal returned; the non-short-circuit or then merges the two
        // flags.
        return addMissing(syncable, infos, registry.getVisibleActivities()) | changed;
    }

    public static boolean sync(Syncable syncable, Collection<?> infos, PackageRegistry registry) {
        return syncAll(syncable, infos, registry);
    }

    public static boolean syncItems(Syncable syncable, Collection<?> infos, PackageRegistry registry) {
        return syncAll(syncable, infos, registry);
    }

    /**
     * Overload resolution picks this form for a PackageRegistry third argument and the addMissing
     * form for a Set.
     */
    public static boolean syncInfos(Syncable syncable, Collection<?> infos, PackageRegistry registry) {
        return syncAll(syncable, infos, registry);
    }

    /**
     * The full sync limited to one package that became available or changed.
     */
    public static boolean syncPackage(Syncable syncable, Collection<?> infos,
            PackageRegistry registry, String packageName) {
        boolean changed = removeMissing(syncable, infos, registry, packageName);
        return addMissing(syncable, infos, registry.getVisibleActivitiesForPackage(packageName))
                | changed;
    }

    public static boolean syncPackageAvailable(Syncable syncable, Collection<?> infos,
            PackageRegistry registry, String packageName) {
        return syncPackage(syncable, infos, registry, packageName);
    }

    public static boolean syncAvailablePackage(Syncable syncable, Collection<?> infos,
            PackageRegistry registry, String packageName) {
        return syncPackage(syncable, infos, registry, packageName);
    }

    /**
     * A package was removed or became unavailable: every info of that package (activities,
     * shortcuts, widgets) is removed.
     */
    public static boolean removePackage(Syncable syncable, Collection<?> infos, String packageName) {
        boolean changed = false;
        for (Object element : infos) {
            // Null elements and infos without a package never match. packageName itself must not
            // be null, and every non-null element must be an Info, or the cast throws.
            if (element != null && packageName.equals(((Info) element).getPackageName())) {
                // The |= calls onInfoRemoved for every match and never stops at the first change.
                changed |= syncable.onInfoRemoved((Info) element);
            }
        }
        return changed;
    }

    public static boolean syncPackageRemoved(Syncable syncable, Collection<?> infos,
            String packageName) {
        return removePackage(syncable, infos, packageName);
    }

    public static boolean syncRemovedPackage(Syncable syncable, Collection<?> infos,
            String packageName) {
        return removePackage(syncable, infos, packageName);
    }

    /**
     * The given activities (e.g. those of an added package) that the collection lacks are added.
     */
    public static boolean syncInfos(Syncable syncable, Collection<?> infos, Set<?> activities) {
        return addMissing(syncable, infos, activities);
    }

    public static boolean syncActivities(Syncable syncable, Collection<?> infos, Set<?> activities) {
        return addMissing(syncable, infos, activities);
    }

    private static boolean addMissing(Syncable syncable, Collection<?> infos, Set<?> activities) {
        // The collection is hashed once, so each lookup uses the infos' equals and hashCode: a
        // registry activity counts as present when some element equals it, whatever its instance
        // or id. Items added by the callbacks also stay out of this check.
        HashSet<Object> present = new HashSet<Object>(infos);
        boolean changed = false;
        for (Object activity : activities) {
            if (!present.contains(activity)) {
                // Every element of activities must be an Info, or the cast throws.
                changed |= syncable.onInfoAdded((Info) activity);
            }
        }
        return changed;
    }

    /**
     * Removes the ActivityInfos (of packageName only, unless it is null) that the registry no
     * longer has, keeping those of disabled and pending packages.
     */
    private static boolean removeMissing(Syncable syncable, Collection<?> infos,
            PackageRegistry registry, String packageName) {
        // Both sets are fetched once per call, not once per element.
        Set<?> disabled = registry.getDisabledPackages();
        Set<?> pending = registry.getPendingPackages();
        boolean changed = false;
        for (Object element : infos) {
            // Only ActivityInfo elements are candidates; shortcuts, widgets and groups are never
            // removed here.
            if (element instanceof ActivityInfo) {
                ActivityInfo info = (ActivityInfo) element;
                String infoPackage = info.getPackageName();
                // Worked case: with packageName null, an info of package p that the registry lacks
                // is removed unless p is in the disabled or pending set; with packageName q it is
                // left alone. Infos with a null package are always kept.
                if (infoPackage != null
                        && (packageName == null || packageName.equals(infoPackage))
                        && !registry.containsActivity(info)
                        && !disabled.contains(infoPackage) && !pending.contains(infoPackage)) {
                    changed |= syncable.onInfoRemoved(info);
                }
            }
        }
        return changed;
    }
}
