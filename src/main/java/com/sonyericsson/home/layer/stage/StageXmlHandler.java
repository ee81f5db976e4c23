/*
 * Applies a stage customization to a list of four slots, where null marks an empty slot. Each
 * parsed group arrives through applyGroup with its tag and attribute map and adds, replaces or
 * removes an activity, shortcut or folder, either in the list or inside a folder. Folders created
 * by "folders" groups are kept by id in folderGroups, so an activity or shortcut with a folder
 * attribute is only added when that folder group came earlier. Activity names are checked against
 * the package registry, with a mapped class name as fallback.
 */
package com.sonyericsson.home.layer.stage;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sonyericsson.home.customization.CustomizationLoader;
import com.sonyericsson.home.customization.ShortcutHelper;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.xhome.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * XML parser tag handler to read a stage customization file.
 * <p>
 * <table>
 *  <tr><th valign="top">activities:</th><td></td></tr>
 *  <tr><td>package-name</td><td>"com.google.android.installer"</td></tr>
 *  <tr><td>name</td><td>".InstallerTab"</td></tr>
 *  <tr><td>position</td><td>0..3</td></tr>
 *  <tr><td>folder</td><td>"12345678" (optional)</td></tr>
 *
 *  <tr><th valign="top">remove-activities:</th><td></td></tr>
 *  <tr><td>package-name</td><td>"com.google.android.installer"</td></tr>
 *  <tr><td>name</td><td>".InstallerTab"</td></tr>
 *  <tr><td>folder</td><td>"12345678" (optional)</td></tr>
 *
 *  <tr><th valign="top">shortcuts:</th><td></td></tr>
 *  <tr><td>name</td><td>"ZEDGE"</td></tr>
 *  <tr><td>uri</td><td>"#Intent;action=android.intent.action.VIEW;launchFlags=0x10800000;component=com.zedge/.activities.MainActivity;end"</td></tr>
 *  <tr><td>position</td><td>0..3</td></tr>
 *  <tr><td>folder</td><td>"12345678" (optional)</td></tr>
 *  <tr><td>icon-package-name</td><td>(optional)</td></tr>
 *  <tr><td>icon-resource-name</td><td>(optional)</td></tr>
 *  <tr><td>icon-filename</td><td>(optional)</td></tr>
 *
 *  <tr><th valign="top">remove-shortcuts:</th><td></td></tr>
 *  <tr><td>name</td><td>"Gmail"</td></tr>
 *  <tr><td>uri</td><td>"#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;launchFlags=0x10200000;component=com.google.android.gm/com.google.android.gm.ConversationListActivityGmail;end"</td></tr>
 *
 *  <tr><th valign="top">folders:</th><td></td></tr>
 *  <tr><td>name</td><td>"Games"</td></tr>
 *  <tr><td>position</td><td>0..3</td></tr>
 *  <tr><td>id</td><td>"12345678" (optional)</td></tr>
 *  <tr><td>category</td><td>(optional, used if name is missing)</td></tr>
 *
 *  <tr><th valign="top">remove-folders:</th><td></td></tr>
 *  <tr><td>id</td><td>"12345678"</td></tr>
 *  <tr><td>name</td><td>"Games" (used if id is missing)</td></tr>
 * </table>
 *
 * @see StageModel
 */
public final class StageXmlHandler extends CustomizationLoader {

    /**
     * Adds and removes infos inside folder groups; the list itself holds only the group object.
     */
    private InfoGroupManager folderLayer;
    /**
     * The caller's list, edited in place; null entries are empty slots.
     */
    private ArrayList items;
    /**
     * Folder id to the InfoGroup created for it by this handler; a redefined id replaces its entry
     * and remove-folders drops it.
     */
    private HashMap folderGroups = new HashMap();
    /**
     * Parallel to defaultFolderNames: a category found here picks the folder name at the same
     * index there.
     */
    private String[] categoryNames;
    private String[] defaultFolderNames;
    /**
     * Tells whether an activity exists and maps unknown class names to known ones.
     */
    private PackageRegistry componentLookup;

    /**
     * Creates a new instance.
     *
     * @param context The stage context.
     * @param items The stage items.
     * @param folderLayer The folder layer.
     * @param packageRegistry The PackageRegistry to perform lookups on.
     */
    public StageXmlHandler(final Context context, final ArrayList items,
            final InfoGroupManager folderLayer, final PackageRegistry packageRegistry) {
        super(context, "stage");
        this.folderLayer = folderLayer;
        categoryNames = context.getResources().getStringArray(
                R.array.home_folder_customization_categories);
        defaultFolderNames = context.getResources().getStringArray(
                R.array.home_folder_name_default_txt);
        this.items = items;
        this.componentLookup = packageRegistry;
        /* Make sure that the list is populated up to 4 entries */
        while (items.size() < 4) {
            items.add(null);
        }
    }

    /**
     * The folder is found through the group recorded for the id and then matched in the list, so
     * only folders created by this handler can be found this way.
     */
    private int indexOfFolder(final ArrayList list, final String id) {
        return list.indexOf((Info)folderGroups.get(id));
    }

    /**
     * Returns the first slot whose activity matches both class and package name, or -1; empty
     * slots fail the instanceof test and are skipped.
     */
    private int indexOfActivity(final ArrayList list, final String className,
            final String packageName) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            Info info = (Info)list.get(i);
            if (info instanceof ActivityInfo) {
                final ActivityInfo activityInfo = (ActivityInfo)info;
                if (activityInfo.getClassName().equals(className)
                        && activityInfo.getPackageName().equals(packageName)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a throwaway ShortcutInfo from name and parsed URI and relies on ShortcutInfo.equals
     * to find a match; a URI that does not parse gives -1.
     */
    private int indexOfShortcut(final ArrayList list, final String itemName, final String itemUri) {
        int ret = -1;
        try {
            ShortcutInfo si = new ShortcutInfo(itemName, Intent.parseUri(itemUri, 0), null, null);
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                Info info = (Info)list.get(i);
                if (info instanceof ShortcutInfo && ((ShortcutInfo)info).equals(si)) {
                    ret = i;
                    break;
                }
            }
        } catch (URISyntaxException e) {
            /* If the URI does not parse, it will definitely not exist in the list. */
        }
        return ret;
    }

    /**
     * A position of -1 or 4 and above falls back to the first empty slot, e.g. [A, null, B, null]
     * with position 7 fills slot 1; a position from 0 to 3 overwrites whatever is there.
     */
    private void placeItem(final ArrayList list, final int index, final Info info) {
        if ((index == -1) || (index >= 4)) {
            final int nextAvailable = list.indexOf(null);
            if (nextAvailable != -1) {
                list.set(nextAvailable, info);
            } else {
                // With no empty slot the item is dropped and only a warning is logged.
                Log.w("stage", "Stage full. Failed to add item: " + info.getPackageName());
            }
        } else {
            list.set(index, info);
        }
    }

    /**
     * With a folder id the activity is appended to that folder, and is ignored if the id is
     * unknown. Otherwise an existing copy is cleared first so the activity is not listed twice:
     * for [null, X, A, Y] and A re-added without position, slot 2 is emptied and A moves to slot
     * 0.
     */
    private void addActivity(final ArrayList list, final String className,
            final String packageName, final int index, final String folderId) {
        ActivityInfo activityInfo = new ActivityInfo(packageName, className);
        if (folderId != null) {
            InfoGroup infoGroup = getFolder(folderId);
            if (infoGroup != null) {
                folderLayer.addInfoLast(infoGroup, activityInfo);
            }
        } else {
            int existingIndex = indexOfActivity(list, className, packageName);
            if (existingIndex != -1) {
                list.set(existingIndex, null);
            }
            placeItem(list, index, activityInfo);
        }
    }

    /**
     * Returns true only when an item was removed, which lets applyGroup retry with a mapped class
     * name.
     */
    private boolean removeActivity(final ArrayList list, final String className,
            final String packageName, final String folderId) {
        boolean success = false;
        if (folderId != null) {
            InfoGroup infoGroup = getFolder(folderId);
            if (infoGroup != null) {
                int size = folderLayer.getInfoCount(infoGroup);
                for (int i = 0; i < size; i++) {
                    Info info = folderLayer.getInfo(infoGroup, i);
                    if (info instanceof ActivityInfo) {
                        ActivityInfo ai = (ActivityInfo)info;
                        if (ai.getClassName().equals(className)
                                && ai.getPackageName().equals(packageName)) {
                            folderLayer.removeInfo(infoGroup, i);
                            success = true;
                            // Stopping after the first match matters because removal shifts the
                            // later folder indices and the cached size would be stale.
                            break;                        }
                    }
                }
            }
        } else {
            int index = indexOfActivity(list, className, packageName);
            if (index != -1) {
                list.set(index, null);
                success = true;
            } else {
                Log.w("stage", "Ignoring removal of missing Activity shortcut item : " + packageName
                        + "/" + className);
            }
        }
        return success;
    }

    private InfoGroup getFolder(final String id) {
        return (InfoGroup)folderGroups.get(id);
    }

    /**
     * Returns false for unrecognised tags and true for every handled tag, even when nothing in the
     * list changed.
     */
    @Override
    protected boolean applyGroup(final String tag, final HashMap attributes) {

        if ("activities".equals(tag)) {
            final String packageName = (String)attributes.get("package-name");
            // The result of ShortcutHelper.prefixClassName is the class name used for all lookups
            // below.
            final String className = ShortcutHelper.prefixClassName(
                    (String)attributes.get("name"), packageName);
            final String folderId = (String)attributes.get("folder");
            // The -1 default for the position makes placeItem pick the first free slot.
            final int index = NumberUtils.parseIntOrDefault((String)attributes.get("position"), -1);

            // The activity is added under its own name if registered, else under the mapped name,
            // else only when overwrite is set, in which case its package is marked pending first;
            // in all other cases the group is dropped.
            if (this.componentLookup.hasActivity(className, packageName)) {
                addActivity(items, className, packageName, index, folderId);
            } else {
                String mappedClassName = this.componentLookup.getActivityClassName(className,
                        packageName);
                if (mappedClassName != null) {
                    addActivity(items, mappedClassName, packageName, index, folderId);
                } else if (overwrite) {
                    /* Mark the package as pending and add the activity anyway */
                    this.componentLookup.markPending(packageName);
                    addActivity(items, className, packageName, index, folderId);
                }
            }
        } else if ("remove-activities".equals(tag)) {
            final String packageName = (String)attributes.get("package-name");
            final String className = ShortcutHelper.prefixClassName(
                    (String)attributes.get("name"), packageName);
            final String folderId = (String)attributes.get("folder");
            // The mapped class name is tried only when removal under the given name found nothing.
            if (!removeActivity(items, className, packageName, folderId)) {
                String mappedClassName = this.componentLookup.getActivityClassName(className,
                        packageName);
                if (mappedClassName != null) {
                    removeActivity(items, mappedClassName, packageName, folderId);
                }
            }
        } else if ("shortcuts".equals(tag)) {
            final String name = (String)attributes.get("name");
            final String uri = (String)attributes.get("uri");
            final String folderId = (String)attributes.get("folder");
            final String iconPackage = (String)attributes.get("icon-package-name");
            final String iconResource = (String)attributes.get("icon-resource-name");
            final String iconFile = (String)attributes.get("icon-filename");
            final int index = NumberUtils.parseIntOrDefault((String)attributes.get("position"), -1);
            final ArrayList list = this.items;
            // A URI that fails to parse skips the whole shortcut with a warning.
            try {
                ShortcutInfo info = ShortcutHelper.createShortcutInfo(name, uri,
                        iconPackage,
                        iconResource, iconFile);

                if (folderId != null) {
                    InfoGroup infoGroup = getFolder(folderId);
                    if (infoGroup != null) {
                        folderLayer.addInfoLast(infoGroup, info);
                    }
                } else {
                    // As with activities, an equal shortcut already in the list is cleared before
                    // placing, so re-adding moves it rather than duplicating it.
                    final int existingIndex = indexOfShortcut(list, name, uri);
                    if (existingIndex != -1) {
                        list.set(existingIndex, null);
                    }
                    placeItem(list, index, info);
                }
            } catch (URISyntaxException e) {
                Log.w("stage", "Shortcut URI parsing failed", e);
            }
        } else if ("remove-shortcuts".equals(tag)) {
            final String name = (String)attributes.get("name");
            final String uri = (String)attributes.get("uri");
            final ArrayList list = this.items;
            // Only the top-level list is searched; shortcuts inside folders are not removed here.
            int index = indexOfShortcut(list, name, uri);
            if (index != -1) {
                list.set(index, null);
            } else {
                Log.w("stage", "Ignoring removal of missing shortcut item : " + name);
            }
        } else if ("folders".equals(tag)) {
            String name = (String)attributes.get("name");
            final String category = (String)attributes.get("category");
            String id = (String)attributes.get("id");
            // Without a name, the category is looked up ignoring case in categoryNames and the
            // folder name taken from defaultFolderNames.
            if (name == null) {
                name = ShortcutHelper.lookupByKeyIgnoreCase(categoryNames, defaultFolderNames,
                        category);
            }
            // Defaulting the id to the name lets a later remove-folders with only a name find this
            // folder.
            if (id == null) {
                id = name;
            }
            final int index = NumberUtils.parseIntOrDefault((String)attributes.get("position"), -1);
            final ArrayList list = this.items;
            // Each "folders" group makes a new empty InfoGroup, even when the id was used before.
            final InfoGroup group = new InfoGroup(name);
            // This lookup must come before the put, while the map still holds the old group that
            // is in the list; after the put it would search for the new group, which is not placed
            // yet.
            final int existingIndex = indexOfFolder(list, id);
            folderGroups.put(id, group);
            if (existingIndex != -1) {
                list.set(existingIndex, null);
            }
            placeItem(list, index, group);
        } else if ("remove-folders".equals(tag)) {
            String name = (String)attributes.get("name");
            String id = (String)attributes.get("id");
            // The id takes precedence over the name as the key used for both the lookup and the
            // map removal.
            if (id != null) {
                name = id;
            }
            final ArrayList list = this.items;
            // The slot is looked up before the map entry is removed, since the lookup goes through
            // that entry.
            int index = indexOfFolder(list, name);
            folderGroups.remove(name);
            if (index != -1) {
                list.set(index, null);
            } else {
                Log.w("stage", "Ignoring removal of missing folder item : " + name);
            }
        } else {
            return false;
        }
        return true;
    }
}
