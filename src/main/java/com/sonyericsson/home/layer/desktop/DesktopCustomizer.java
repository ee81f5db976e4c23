/*
 * Applies named customization groups to a desktop item list supplied by the caller. Each group is
 * a map of string parameters, and the groups add or remove activities, shortcuts, folders, app
 * widgets and advanced widgets. applyGroup dispatches on the group name to private helpers that
 * all change the same shared list. Placing an item first evicts every item whose rectangle
 * intersects it, and any evicted or removed app widget gives its id back to the widget host.
 * Folders are remembered by id so that later activity and shortcut groups can put entries inside
 * them, so a folder group must be applied before any group that names that folder.
 */
package com.sonyericsson.home.layer.desktop;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.sonyericsson.home.customization.CustomizationLoader;
import com.sonyericsson.home.customization.ShortcutHelper;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.xhome.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Applies desktop customization groups to the desktop model.
 */
public final class DesktopCustomizer extends CustomizationLoader {

    /**
     * Allocates an id for each widget bound in the widgets group, and takes ids back through
     * deleteWidgetId when a widget is evicted or removed.
     */
    private AppWidgetHost appWidgetHost;
    private AppWidgetManager appWidgetManager;
    private InfoGroupManager layer;
    /**
     * Held by reference: every group changes this list in place, so the caller sees the results in
     * the list it passed in.
     */
    private ArrayList items;
    /**
     * Maps a folder id to the folder's DesktopItem. addFolder fills it, and addActivity,
     * addShortcut and removeActivity read it. Only the remove-folders group drops entries, so a
     * folder evicted by removeOverlapping keeps its entry here.
     */
    private HashMap folderItems = new HashMap();
    /**
     * These two arrays are passed together to ShortcutHelper.lookupByKeyIgnoreCase, as keys and
     * values, to derive a folder title from a category.
     */
    private String[] folderCategories;
    private String[] folderDefaultNames;
    private PackageRegistry resolver;

    public DesktopCustomizer(final Context context, final ArrayList items,
            final InfoGroupManager layer, final AppWidgetManager appWidgetManager,
            final AppWidgetHost appWidgetHost, final PackageRegistry resolver) {
        super(context, "desktop");

        this.layer = layer;
        this.items = items;
        folderCategories = context.getResources().
                getStringArray(R.array.home_folder_customization_categories);
        folderDefaultNames = context.getResources().
                getStringArray(R.array.home_folder_name_default_txt);

        this.appWidgetManager = appWidgetManager;
        this.appWidgetHost = appWidgetHost;
        this.resolver = resolver;
    }

    /**
     * An id of 0 means the item holds no widget id: the widgets group stores 0 when allocation or
     * binding failed. Such items are skipped here, so nothing is handed back to the host.
     */
    private void deleteWidgetId(final int id) {
        if (id != 0) {
            appWidgetHost.deleteAppWidgetId(id);
        }
    }

    /**
     * Drops every item in list whose rect intersects rhs's rect, not just the first one, so a
     * large widget can evict several small items at once. The iterator's own remove is used so
     * that the list can shrink while it is scanned. App widgets release their host id before they
     * are dropped.
     */
    private void removeOverlapping(final ArrayList list, final DesktopItem rhs) {
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            DesktopItem lhs = (DesktopItem) iter.next();
            if (lhs.getRect().intersects(rhs.getRect())) {
                final Info info = lhs.getInfo();
                if (info instanceof WidgetInfo) {
                    deleteWidgetId(((WidgetInfo)info).getAppWidgetId());
                }
                iter.remove();
            }
        }
    }

    /**
     * With a null className, every advanced widget of the package is removed; otherwise the class
     * name must match too. Matches are gathered first and removed afterwards with removeAll,
     * because changing the list inside the for-each loop would throw
     * ConcurrentModificationException.
     */
    private static void removeAdvWidgets(final ArrayList list, final String packageName,
            final String className) {
        ArrayList blacklist = new ArrayList();
        for (DesktopItem item : (ArrayList<DesktopItem>) list) {
            Info info = item.getInfo();
            if (info instanceof AdvWidgetInfo) {
                AdvWidgetInfo advInfo = (AdvWidgetInfo) info;
                if (className == null) {
                    if (advInfo.getPackageName().equals(packageName)) {
                        blacklist.add(item);
                    }
                } else {
                    if (advInfo.getPackageName().equals(packageName)
                            && className.equals(advInfo.getClassName())) {
                        blacklist.add(item);
                    }
                }
            }
        }
        if (blacklist.isEmpty()) {
            Log.w("desktop", "Ignoring removal of missing AdvWidget item(s) : " + packageName);
        } else {
            list.removeAll(blacklist);
        }
    }

    /**
     * The folder is always a 1x1 item. It is recorded in folderItems under folderId, so a second
     * folder with the same id replaces the map entry, while the earlier folder item stays in the
     * list unless the new one overlaps it.
     */
    private void addFolder(final ArrayList list, final String folderId, final String name,
            final int pane, final int x, final int y) {
        DesktopRect rect = new DesktopRect();
        rect.column = x;
        rect.row = y;
        rect.columnSpan = 1;
        rect.rowSpan = 1;
        rect.pane = pane;

        DesktopItem item = new DesktopItem(new InfoGroup(name), rect);
        folderItems.put(folderId, item);
        removeOverlapping(list, item);
        list.add(item);
    }

    /**
     * Each advanced widget gets a fresh random UUID, so applying the same group twice yields two
     * distinct items. A null package is logged and no item is created; the rect built above is
     * then unused.
     */
    private void addAdvWidget(final ArrayList list, final String packageName, final String className,
            int pane, int x, int y, int columnSpan, int rowSpan, final HashMap inflaterParams) {
        DesktopRect rect = new DesktopRect();
        rect.column = x;
        rect.row = y;
        rect.columnSpan = columnSpan;
        rect.rowSpan = rowSpan;
        rect.pane = pane;

        if (packageName != null) {
            DesktopItem item = new DesktopItem(new AdvWidgetInfo(packageName, className,
                    UUID.randomUUID(), inflaterParams), rect);
            removeOverlapping(list, item);
            list.add(item);
        } else {
            Log.w("desktop", "Erroneous customization: packageName must not be null "
                    + "when adding an advanced widget.");
        }
    }

    /**
     * With a folderId, the activity is appended to that folder through layer, and pane, x and y
     * are ignored. If the id is not in folderItems, the activity is dropped without a log entry.
     * Without a folderId, it is placed as a 1x1 item that evicts anything it overlaps. An
     * IllegalArgumentException from the ActivityInfo constructor is only logged.
     */
    private void addActivity(final ArrayList list, final String name, final String packageName,
            final int pane, final int x, final int y, final String folderId) {
        try {
            ActivityInfo info = new ActivityInfo(packageName, name);
            if (folderId != null) {
                DesktopItem folderItem = (DesktopItem) folderItems.get(folderId);
                if (folderItem != null) {
                    layer.addInfoLast((InfoGroup) folderItem.getInfo(), info);
                }
            } else {
                DesktopRect rect = new DesktopRect();
                rect.column = x;
                rect.row = y;
                rect.columnSpan = 1;
                rect.rowSpan = 1;
                rect.pane = pane;

                DesktopItem item = new DesktopItem(info, rect);
                removeOverlapping(list, item);
                list.add(item);
            }
        } catch (IllegalArgumentException e) {
            Log.w("desktop", "Failed to add activity item, packageName: " + packageName
                    + "  name: " + name);
        }
    }

    /**
     * Uses the same folder-or-grid placement as addActivity. The ShortcutInfo is built from the
     * uri and the icon fields, and a URISyntaxException from parsing the uri skips the shortcut
     * with a warning.
     */
    private void addShortcut(final ArrayList list, final String name, final String uri,
            final String iconPackageName, final String iconResourceName, final String iconFilename,
            final int pane, final int x, final int y, final String folderId) {
        try {
            ShortcutInfo info = ShortcutHelper.createShortcutInfo(
                    name, uri, iconPackageName, iconResourceName, iconFilename);
            if (folderId != null) {
                DesktopItem folderItem = (DesktopItem) folderItems.get(folderId);
                if (folderItem != null) {
                    layer.addInfoLast((InfoGroup) folderItem.getInfo(), info);
                }
            } else {
                DesktopRect rect = new DesktopRect();
                rect.column = x;
                rect.row = y;
                rect.columnSpan = 1;
                rect.rowSpan = 1;
                rect.pane = pane;

                DesktopItem item = new DesktopItem(info, rect);
                removeOverlapping(list, item);
                list.add(item);
            }
        } catch (URISyntaxException e) {
            Log.w("desktop", "Shorcut URI parsing failed", e);
        }
    }

    /**
     * Returns true only when an entry was actually removed; applyGroup relies on false to retry
     * with the resolver's class name. At top level, the first matching activity in list is
     * removed. Inside a folder, entries are read by index through layer, and the first match is
     * removed.
     */
    private boolean removeActivity(final ArrayList list, final String name,
            final String packageName, final String folderId) {
        if (folderId == null) {
            Iterator iter = list.iterator();
            DesktopItem item = null;
            while (iter.hasNext()) {
                DesktopItem current = (DesktopItem) iter.next();
                if (current.getInfo() instanceof ActivityInfo) {
                    ActivityInfo info = (ActivityInfo) current.getInfo();
                    if (info.getClassName().equals(name) && info.getPackageName().equals(packageName)) {
                        item = current;
                        break;
                    }
                }
            }

            if (item != null) {
                return list.remove(item);
            }
            Log.w("desktop", "Ignoring removal of missing Activity shortcut item : " + packageName +
                    "/" + name);
        } else {
            DesktopItem item = (DesktopItem) folderItems.get(folderId);
            if (item != null) {
                InfoGroup folder = (InfoGroup) item.getInfo();
                int infoCount = layer.getInfoCount(folder);
                for (int i = 0; i < infoCount; i++) {
                    Info info = layer.getInfo(folder, i);
                    if (info instanceof ActivityInfo) {
                        ActivityInfo activityInfo = (ActivityInfo) info;
                        if (activityInfo.getClassName().equals(name)
                                && activityInfo.getPackageName().equals(packageName)) {
                            // Returning right after the removal keeps the loop from using indices
                            // that shifted, and an infoCount that went stale, when the entry was
                            // removed.
                            layer.removeInfo(folder, i);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Removes only the first widget whose package and class both match. Its host id is released
     * before the item leaves the list.
     */
    private void removeWidget(final ArrayList list, final String packageName,
            final String className) {
        Iterator iter = list.iterator();
        DesktopItem item = null;
        while (iter.hasNext()) {
            DesktopItem current = (DesktopItem) iter.next();
            if (current.getInfo() instanceof WidgetInfo) {
                WidgetInfo info = (WidgetInfo) current.getInfo();
                if (info.getPackageName().equals(packageName) && info.getClassName().equals(className)) {
                    item = current;
                    break;
                }
            }
        }
        if (item == null) {
            Log.w("desktop", "Ignoring removal of missing widget item : " + packageName);
        } else {
            deleteWidgetId(((WidgetInfo) item.getInfo()).getAppWidgetId());
            list.remove(item);
        }
    }

    @Override
    protected boolean applyGroup(final String name, final HashMap params) {
        // The class name is resolved in this order. First the prefixed name, if the resolver has
        // that activity. Next the resolver's getActivityClassName for it. Last, with overwrite
        // set, the requested name is kept and the package is marked pending. Without overwrite, an
        // unresolvable activity is skipped.
        if ("activities".equals(name)) {
            String packageName = (String) params.get("package-name");
            String className = ShortcutHelper.prefixClassName((String) params.get("name"),
                    packageName);
            String folderId = (String) params.get("folder");
            // 0 is the fallback passed for pane and both coordinates.
            int pane = NumberUtils.parseIntOrDefault((String) params.get("pane"), 0);
            int x = NumberUtils.parseIntOrDefault((String) params.get("x"), 0);
            int y = NumberUtils.parseIntOrDefault((String) params.get("y"), 0);

            // Ensure target activity is present on device
            if (resolver.hasActivity(className, packageName)) {
                addActivity(items, className, packageName, pane, x, y, folderId);
            } else {
                String realClassName = resolver.getActivityClassName(className, packageName);
                if (realClassName != null) {
                    addActivity(items, realClassName, packageName, pane, x, y, folderId);
                } else if (overwrite) {
                    resolver.markPending(packageName);
                    addActivity(items, className, packageName, pane, x, y, folderId);
                }
            }
        } else if ("remove-activities".equals(name)) {
            String packageName = (String) params.get("package-name");
            String className = ShortcutHelper.prefixClassName((String) params.get("name"),
                    packageName);
            String folderId = (String) params.get("folder");

            // The requested class name is tried first, and the resolver's real name is tried only
            // when nothing was removed under the requested one.
            if (!removeActivity(items, className, packageName, folderId)) {
                String realClassName = resolver.getActivityClassName(className, packageName);
                if (realClassName != null) {
                    removeActivity(items, realClassName, packageName, folderId);
                }
            }
        } else if ("widgets".equals(name)) {
            String packageName = (String) params.get("package-name");
            String className = ShortcutHelper.prefixClassName((String) params.get("name"),
                    packageName);
            int pane = NumberUtils.parseIntOrDefault((String) params.get("pane"), 0);
            int x = NumberUtils.parseIntOrDefault((String) params.get("x"), 0);
            int y = NumberUtils.parseIntOrDefault((String) params.get("y"), 0);
            // width and height become the widget's column and row span, with 0 as the fallback.
            int columnSpan = NumberUtils.parseIntOrDefault((String) params.get("width"), 0);
            int rowSpan = NumberUtils.parseIntOrDefault((String) params.get("height"), 0);

            ArrayList target = items;
            DesktopRect rect = new DesktopRect();
            rect.column = x;
            rect.row = y;
            rect.columnSpan = columnSpan;
            rect.rowSpan = rowSpan;
            rect.pane = pane;

            // Make sure we can complete this request
            int widgetId = 0;
            boolean accepted = false;
            // Allocating and binding are tried before anything is placed. Any RuntimeException
            // from building the ComponentName, allocating or binding counts as a rejection.
            try {
                ComponentName component = new ComponentName(packageName, className);
                widgetId = appWidgetHost.allocateAppWidgetId();
                appWidgetManager.bindAppWidgetId(widgetId, component);
                accepted = true;
            } catch (RuntimeException e) {
                Log.w("desktop", "Failed to register app widget: " + className);
                widgetId = 0;
            }

            // A bound widget is always placed. A rejected one is placed only when overwrite is
            // set, and then its package is marked pending. Either way, it evicts the items it
            // overlaps.
            if (accepted || overwrite) {
                WidgetInfo info = new WidgetInfo(widgetId, className, packageName);
                if (!accepted) {
                    resolver.markPending(packageName);
                }

                DesktopItem item = new DesktopItem(info, rect);
                removeOverlapping(target, item);
                target.add(item);
            }
        } else if ("remove-widgets".equals(name)) {
            String packageName = (String) params.get("package-name");
            String className = ShortcutHelper.prefixClassName((String) params.get("name"),
                    packageName);

            removeWidget(items, packageName, className);
        } else if ("advanced-widgets".equals(name)) {
            String packageName = (String) params.get("package-name");
            String className = ShortcutHelper.prefixClassName((String) params.get("name"),
                    packageName);
            int pane = 0;
            int x = 0, y = 0, columnSpan = 0, rowSpan = 0;
            HashMap inflaterParams = null;
            // Every parameter except package-name, name, pane, x, y, width and height is passed on
            // to the widget as an inflater parameter, and the map stays null if there are none.
            // For example, {package-name, name, x=2, mode=compact} gives x = 2, y = 0 and
            // inflaterParams {mode=compact}.
            for (Map.Entry<String, String> entry : ((Set<Map.Entry<String, String>>) params.entrySet())) {
                String key = entry.getKey();
                String value = entry.getValue();
                if ("package-name".equals(key) || "name".equals(key)) {
                    continue;
                }
                if ("pane".equals(key)) {
                    pane = NumberUtils.parseIntOrDefault(value, 0);
                } else if ("x".equals(key)) {
                    x = NumberUtils.parseIntOrDefault(value, 0);
                } else if ("y".equals(key)) {
                    y = NumberUtils.parseIntOrDefault(value, 0);
                } else if ("width".equals(key)) {
                    columnSpan = NumberUtils.parseIntOrDefault(value, 0);
                } else if ("height".equals(key)) {
                    rowSpan = NumberUtils.parseIntOrDefault(value, 0);
                } else {
                    if (inflaterParams == null) {
                        inflaterParams = new HashMap();
                    }
                    inflaterParams.put(key, value);
                }
            }
            addAdvWidget(items, packageName, className, pane, x, y, columnSpan, rowSpan,
                    inflaterParams);
        } else if ("remove-advanced-widgets".equals(name)) {
            String packageName = (String) params.get("package-name");
            String className = ShortcutHelper.prefixClassName((String) params.get("name"),
                    packageName);
            removeAdvWidgets(items, packageName, className);
        } else if ("shortcuts".equals(name)) {
            // The name is passed on unchanged rather than through prefixClassName, since here it
            // names the shortcut itself.
            final String shortcutName = (String) params.get("name");
            final String uri = (String) params.get("uri");
            final String iconPackageName = (String) params.get("icon-package-name");
            final String iconResourceName = (String) params.get("icon-resource-name");
            final String iconFilename = (String) params.get("icon-filename");
            final String folderId = (String) params.get("folder");
            int pane = NumberUtils.parseIntOrDefault((String) params.get("pane"), 0);
            int x = NumberUtils.parseIntOrDefault((String) params.get("x"), 0);
            int y = NumberUtils.parseIntOrDefault((String) params.get("y"), 0);

            addShortcut(items, shortcutName, uri, iconPackageName, iconResourceName, iconFilename,
                    pane, x, y, folderId);
        } else if ("remove-shortcuts".equals(name)) {
            final String shortcutName = (String) params.get("name");
            final String uri = (String) params.get("uri");

            ArrayList target = items;
            // findShortcut matches on name, and on the parsed uri through Intent.filterEquals.
            // Only top-level items are searched, so shortcuts inside folders are not found here.
            DesktopItem item = CustomizationUtils.findShortcut(target, shortcutName, uri);
            if (item == null) {
                Log.w("desktop", "Ignoring removal of missing shortcut item : " + shortcutName);
            } else {
                target.remove(item);
            }
        } else if ("folders".equals(name)) {
            String category = (String) params.get("category");
            String title = (String) params.get("name");
            String id = (String) params.get("id");

            // Without an explicit name, the title is looked up from the category, ignoring case,
            // among folderCategories, and the matching entry of folderDefaultNames is used.
            if (title == null) {
                title = ShortcutHelper.lookupByKeyIgnoreCase(folderCategories, folderDefaultNames,
                        category);
            }
            // The explicit id wins, otherwise the title is the id. So, when no id is given,
            // activity and shortcut groups refer to the folder by its title.
            String folderId = id == null ? title : id;
            int pane = NumberUtils.parseIntOrDefault((String) params.get("pane"), 0);
            int x = NumberUtils.parseIntOrDefault((String) params.get("x"), 0);
            int y = NumberUtils.parseIntOrDefault((String) params.get("y"), 0);

            addFolder(items, folderId, title, pane, x, y);
        } else if ("remove-folders".equals(name)) {
            String title = (String) params.get("name");
            String id = (String) params.get("id");
            String folderId = id == null ? title : id;

            ArrayList target = items;
            // The folder leaves folderItems here as well, so later groups that name this folder
            // drop their entries.
            DesktopItem item = (DesktopItem) folderItems.remove(folderId);
            if (item == null) {
                Log.w("desktop", "Ignoring removal of missing folder item : " + folderId);
            } else {
                target.remove(item);
            }
        } else {
            // An unknown group name reports the group as not handled.
            return false;
        }
        return true;
    }

}
