/*
 * Applies customization groups to the app tray's paged list and package registry, both supplied at
 * construction. applyGroup handles two group ids. For "activities" groups it resolves the activity
 * against the registry and places it with insertActivityAt at a given pane and position. For
 * "app-tray" groups it records a sorting order. Any other group id returns false.
 */
package com.sonyericsson.home.layer.apptray;

import android.content.Context;

import com.sonyericsson.home.customization.CustomizationLoader;
import com.sonyericsson.home.customization.ShortcutHelper;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.PagedList;

import java.util.HashMap;

/**
 * A store module for apps on the app-tray.
 */
public final class AppTrayLayer extends CustomizationLoader {

    /**
     * @param context
     *            the context.
     * @param store
     *            the list.
     * @param registry
     *            the registry to add pending entry.
     */
    public AppTrayLayer(final Context context, final PagedList store,
                    final PackageRegistry registry) {
        super(context, "app-tray");
        appstore = store;
        activityStore = registry;
    }

    /**
     * Inserting an entry to the list.
     *
     * @param list
     *            container of the data.
     * @param className
     *            name of the activity class.
     * @param packageName
     *            name of the package that includes the class.
     * @param position
     *            index of the entry in page specified.
     * @param page
     *            page index for the entry to be placed in.
     */
    private static void insertActivityAt(final PagedList list,
                    final String className, final String packageName,
                    final int position, final int page) {
        ActivityInfo activity = null;
        // Finds the first entry with the same class and package; null slots, which the padding
        // below can create, are skipped.
        for (Object entry : list) {
            ActivityInfo i = (ActivityInfo) entry;
            if (i != null && i.getClassName().equals(className) &&
                            i.getPackageName().equals(packageName)) {
                activity = i;
                break;
            }
        }
        // Re-applying a group therefore moves the activity instead of adding a second copy.
        if (activity != null) {
            // Remove already added entry before changing position
            list.remove(activity);
        }

        activity = new ActivityInfo(packageName, className);

        // A position of -1 appends to the end of the list; any other negative value is clamped to
        // slot 0 below.
        if (position != -1) {
            int localPage = page;
            // localPage never changes, so this adds pages until the requested page exists; e.g.
            // with 2 pages and page 4, three pages are added.
            while (localPage >= list.getPageCount()) {
                list.addPage();
            }
            int validPosition = position;
            if (validPosition >= list.getPageSize()) {
                validPosition = list.getPageSize() - 1;
            } else if (validPosition < 0) {
                validPosition = 0;
            }
            final int count = list.getPageItemCount(localPage);

            // When the slot lies past the page's current items, nulls fill the gap so the activity
            // lands exactly at validPosition: with 2 items and position 5, nulls go into slots 2
            // to 4 and the activity into slot 5.
            if (validPosition > count) {
                for (int i = count; i <= validPosition - 1; i++) {
                    list.addToPage(localPage, null);
                }
                list.addToPage(localPage, activity);
            } else {
                list.insertSplitting(localPage, validPosition, activity);
            }
        } else {
            list.addLast(activity);
        }
    }

    @Override
    protected final boolean applyGroup(final String groupId,
                    final HashMap group) {
        if ("activities".equals(groupId)) {
            final String packageName = (String) group.get("package-name");
            final String activityName = ShortcutHelper.prefixClassName(
                            (String) group.get("name"), packageName);
            // A missing or unparsable position gives -1 (append), and a missing pane gives page 0.
            final int position = NumberUtils.parseIntOrDefault(
                            (String) group.get("position"),
                            -1);
            final int page = NumberUtils.parseIntOrDefault(
                            (String) group.get("pane"),
                            0);
            // The name is tried as given, then as resolved by the registry. If neither exists, the
            // entry is inserted under the given name only when overwrite is set, after marking its
            // package pending. Otherwise it is dropped, though the method still returns true.
            if (activityStore.hasActivity(activityName, packageName)) {
                insertActivityAt(appstore, activityName, packageName, position, page);
            } else {
                final String actualName = activityStore
                                .getActivityClassName(activityName, packageName);
                if (actualName != null) {
                    insertActivityAt(appstore, actualName, packageName, position, page);
                } else if (overwrite) {
                    activityStore.markPending(packageName);
                    insertActivityAt(appstore, activityName, packageName, position, page);
                }
            }
        } else if ("app-tray".equals(groupId)) {
            final String sorting = (String) group.get("sorting-order");
            if (sorting != null) {
                sortingOrder = sorting;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Holds the last non-null sorting-order value applied; stays null until an "app-tray" group
     * supplies one.
     */
    private String sortingOrder;

    private PagedList appstore;
    private PackageRegistry activityStore;
}
