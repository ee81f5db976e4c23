/*
 * Turns the item picked in an AddWidgetActivity into that activity's result. Widgets and shortcuts
 * return their component's package and class names plus a picked-type value with RESULT_OK, then
 * finish the activity. Categories, and folders of type 1 or 2, open a second activity with request
 * code 1 and leave this one open. A null pick cancels, and onComplete reloads the activity's items
 * into its widget view.
 */
package com.velnenor.home.homeadd;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

final class PickResultHandler implements Callback {
    final AddWidgetActivity activity;

    PickResultHandler(AddWidgetActivity context) {
        activity = context;
    }

    @Override
    public final void onItemClicked(Object pickedItem) {
        Intent result = new Intent();
        if (pickedItem != null) {
            if (pickedItem instanceof WidgetItemInfo) {
                WidgetItemInfo widget = (WidgetItemInfo)pickedItem;

                ComponentName componentName = widget.providerInfo.provider;
                result.putExtra("com.velnenor.home.homeadd.PACKAGE_NAME", componentName.getPackageName());
                result.putExtra("com.velnenor.home.homeadd.CLASS_NAME", componentName.getClassName());
                result.putExtra("com.velnenor.home.homeadd.PICKED_TYPE", widget.itemType);

                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();

            }  else if (pickedItem instanceof CategoryInfo) {
                CategoryInfo categoryInfo = (CategoryInfo)pickedItem;
                Intent shortcutIntent = new Intent();
                shortcutIntent.setClassName(
                        "com.sonyericsson.xhome", "com.velnenor.home.homeadd.CategoryActivity");
                shortcutIntent.putExtra("category", categoryInfo);
                // The activity is not finished here; it stays open for the result of request code
                // 1.
                activity.startActivityForResult(shortcutIntent, 1);

            } else if (pickedItem instanceof FolderInfo) {
                FolderInfo folderInfo = (FolderInfo)pickedItem;
                // Folders of any other type are ignored: no result is set and the activity stays
                // open.
                switch (folderInfo.getType()) {
                    case 1:
                        // fall through
                    case 2: {
                        Intent shortcutIntent = new Intent();
                        shortcutIntent.setClassName(
                                "com.sonyericsson.xhome", "com.velnenor.home.homeadd.ShortcutActivity");
                        shortcutIntent.putExtra("folder", folderInfo);
                        activity.startActivityForResult(shortcutIntent, 1);
                        break;
                    }
                    default:
                        break;
                }
            } else if (pickedItem instanceof ShortcutInfo) {
                final ShortcutInfo shortcut = (ShortcutInfo)pickedItem;
                final ResolveInfo resolveInfo = shortcut.getResolveInfo();
                // The picked type is 4 when getFlags() is exactly 1 and 5 for any other flag
                // value.
                if (shortcut.getFlags() == 1) {
                    result.putExtra("com.velnenor.home.homeadd.PICKED_TYPE", 4);
                } else {
                    result.putExtra("com.velnenor.home.homeadd.PICKED_TYPE", 5);
                }
                result.putExtra("com.velnenor.home.homeadd.PACKAGE_NAME", resolveInfo.activityInfo.packageName);
                result.putExtra("com.velnenor.home.homeadd.CLASS_NAME", resolveInfo.activityInfo.name);
                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();
            }
        } else {
            // A null pick finishes with RESULT_CANCELED and an empty result Intent.
            activity.setResult(Activity.RESULT_CANCELED, result);
            activity.finish();
        }
    }

    @Override
    public final void onComplete() {
        activity.loadItems(activity.widgetView);
    }
}
