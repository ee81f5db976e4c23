/*
 * Loads the icon and label of one Info as an AsyncTask in three steps. onPreExecute reads shared
 * cache state: the resolve info for an activity, or scaled mini bitmaps of a folder's cached
 * members. loadIcon runs in the background, builds an IconEntry from that data and falls back to
 * defaults. onPostExecute stores the entry in IconCache and notifies update listeners and waiting
 * callbacks. It then re-queues folders that show the item and starts the next queued load, so the
 * cache's maps and queue are changed only outside the background step.
 */
package com.sonyericsson.home.iconcache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View.MeasureSpec;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.graphics.BitmapWrapDrawable;
import com.sonyericsson.home.badge.BadgeView;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.storage.Storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Icon load task which takes an {@link Info} and asynchronously loads its icon and label.
 */
final class IconLoadTask extends AsyncTask<Void, Void, Void> {
    final IconCache iconCache;
    private final Info info;
    /**
     * Built by loadIcon in the background and read by onPostExecute, which runs after it.
     */
    private IconEntry result;
    /**
     * Set in onPreExecute for activities only; if the registry has none, loadIcon leaves the entry
     * empty and the defaults apply.
     */
    private ResolveInfo resolveInfo;
    /**
     * Filled in onPreExecute for folders only, with at most four slots in member order; a null
     * slot marks a member with no cached entry.
     */
    private ArrayList<Bitmap> bitmaps;

    /**
     * Creates a new icon load task for the specified info.
     * @param cache The icon cache used to manage the source and store resolved resources
     * @param info The info for which to load icon resources
     */
    public IconLoadTask(IconCache cache, Info info) {
        iconCache = cache;
        this.info = info;
    }

    private Void loadIcon() {
        result = new IconEntry();
        try {
            if (info instanceof ActivityInfo) {
                ResolveInfo ri = resolveInfo;
                if (ri != null) {
                    // For the STK package, a non-empty set-up menu title replaces the label from
                    // the package manager.
                    if ("com.android.stk".equals(info.getPackageName())) {
                        String title = iconCache.stkController.getSetUpMenuTitle();
                        if (title != null && title.length() > 0) {
                            result.label = title;
                        } else {
                            result.label = ri.loadLabel(iconCache.packageManager);
                        }
                    } else {
                        result.label = ri.loadLabel(iconCache.packageManager);
                    }

                    PackageManager packageManager = iconCache.packageManager;
                    Drawable drawable = HomeScreenSettings.getResolveIconDrawable(ri);
                    // Bitmap-backed icons are scaled to the icon size and wrapped; any other
                    // drawable is kept unscaled.
                    result.icon = (drawable instanceof BitmapDrawable)
                            ? new BitmapWrapDrawable(IconCache.scaleIntoIcon(((BitmapDrawable) drawable).getBitmap(),
                                    iconCache.context, iconCache.iconWidth, iconCache.iconHeight))
                            : drawable;
                }
            } else if (info instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) info;
                Intent.ShortcutIconResource icon = shortcutInfo.getIconResource();
                if (icon != null) {
                    // A missing package makes this throw, which the catch below absorbs, so the
                    // shortcut gets the default icon and no label.
                    Resources resources = iconCache.packageManager.getResourcesForApplication(
                            icon.packageName);
                    if (resources != null) {
                        final int id = resources.getIdentifier(icon.resourceName, null, null);
                        // getIdentifier returns 0 when the resource name is unknown, which leaves
                        // the icon unset.
                        if (id != 0) {
                            Drawable drawable = resources.getDrawable(id);
                            result.icon = (drawable instanceof BitmapDrawable)
                                    ? new BitmapWrapDrawable(IconCache.scaleIntoIcon(((BitmapDrawable) drawable).getBitmap(),
                                            iconCache.context, iconCache.iconWidth, iconCache.iconHeight))
                                    : drawable;
                        }
                    }
                } else {
                    String iconFileId = shortcutInfo.getIconFileId();
                    String iconPath = shortcutInfo.getIconPath();
                    // A stored file id takes precedence over a file path; a path that fails to
                    // decode leaves the icon unset.
                    if (iconFileId != null) {
                        result.icon = new BitmapWrapDrawable(
                                Storage.readBitmap(iconCache.context, iconFileId));
                    } else if (iconPath != null) {
                        Bitmap bmp = BitmapFactory.decodeFile(iconPath, iconCache.decodeOptions);
                        if (bmp != null) {
                            result.icon = new BitmapWrapDrawable(
                                    IconCache.scaleIntoIcon(bmp, iconCache.context, iconCache.iconWidth,
                                            iconCache.iconHeight));
                        }
                    }
                }
                result.label = shortcutInfo.getLabel();
            } else if (info instanceof InfoGroup) {
                Bitmap target;
                synchronized (iconCache.folderBitmap) {
                    // The shared folder bitmap is copied under its lock because the executor runs
                    // two tasks at once. The copy is mutable so the canvas can draw on it.
                    target = iconCache.folderBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                Canvas canvas = new Canvas(target);
                // Centers two mini icons with a 2 pixel gap. For example, a 100 pixel folder with
                // 40 pixel minis gives (100 - 80 - 2) / 2 = 9, and the second column starts at 9 +
                // 40 + 2 = 51.
                int bitmapLeft = (target.getWidth() - (iconCache.miniIconWidth * 2) - 2) / 2;
                int emptyBitmapLeft = (target.getWidth() - (iconCache.emptyBitmap.getWidth() * 2) - 2) / 2;
                // Draw up to four mini icons in a 2x2 grid, filling the rest with empty slots
                for (int i = 0; i < 4; i++) {
                    int top;
                    // Slots 0 and 1 form the top row at the folder padding, and slots 2 and 3 sit
                    // one mini height plus 2 lower. i % 2 picks the column.
                    if (i / 2 == 0) {
                        top = iconCache.folderPadding;
                    } else {
                        top = iconCache.folderPadding + iconCache.miniIconHeight + 2;
                    }
                    Bitmap bitmap;
                    if (i < bitmaps.size()) {
                        bitmap = bitmaps.get(i);
                    } else {
                        bitmap = null;
                    }
                    if (bitmap != null) {
                        canvas.drawBitmap(bitmap,
                                i % 2 == 0 ? bitmapLeft : bitmapLeft + iconCache.miniIconWidth + 2, top, null);
                        bitmap.recycle();
                    } else {
                        // The empty-slot bitmap is shared with other tasks, so drawing from it is
                        // locked.
                        synchronized (iconCache.emptyBitmap) {
                            canvas.drawBitmap(iconCache.emptyBitmap,
                                    i % 2 == 0 ? emptyBitmapLeft : emptyBitmapLeft + iconCache.miniIconWidth + 2, top, null);
                        }
                    }
                }
                result.icon = new BitmapDrawable(iconCache.context.getResources(), target);
            }
        } catch (Throwable e) {
            // Any failure, whether a missing package, a bad resource or a decode error, still
            // produces an entry through the defaults below.
            Log.e("ResourceLoader", "Error loading resource", e);
        }
        // Set defaults unless we have data
        if (result.icon == null) {
            result.icon = iconCache.defaultIcon;
        }
        if (result.label == null) {
            result.label = "";
        }
        return null;
    }

    @Override
    public final Void doInBackground(Void... params) {
        return loadIcon();
    }

    @Override
    public final void onPostExecute(Void param) {
        if (info instanceof ActivityInfo) {
            // Badge text is read here rather than in the background step.
            result.badgeText = iconCache.badgeProvider.getBadgeText((ActivityInfo) info);
        }
        // Removing the task first frees its slot in the limit of 20 running tasks checked by
        // startNextLoad.
        iconCache.loadingTasks.remove(info);
        // put returns the previous entry; only a replacement notifies IconUpdateListeners. A first
        // load reaches its waiters through pendingListeners instead.
        if (iconCache.entries.put(info, result) != null) {
            // A previous entry existed, so notify listeners of the update
            for (IconUpdateListener listener : iconCache.listeners) {
                listener.onIconUpdated(info);
            }
        }
        List<IconCallback> callbacks = iconCache.pendingListeners.get(info);
        if (callbacks != null) {
            for (IconCallback callback : callbacks) {
                callback.onIconLoaded(info,
                        result.icon, result.label, result.badgeText);
            }
            // Dropping the list after delivery means each waiting callback is called once.
            iconCache.pendingListeners.remove(info);
        }
        if (info instanceof InfoGroup) {
            // Folder callbacks are not kept by getIcon, so a finished folder is announced by
            // reloading the group provider.
            iconCache.groupProvider.reload();
        } else {
            // Check if we have to reload folders
            Set<Info> entrySet = iconCache.entries.keySet();
            for (Info knownInfo : entrySet) {
                if (knownInfo instanceof InfoGroup) {
                    InfoGroup group = (InfoGroup) knownInfo;
                    // A changed member among a folder's first four means the folder's composed
                    // icon is stale, so that folder is queued again.
                    if (iconCache.groupProvider.containsInfoInFirstFour(group, info)) {
                        iconCache.enqueueLoad(group);
                    }
                }
            }
        }
        // Once nothing is queued or running, the initial-load flag is cleared along with deferred
        // priorities; otherwise the next queued item starts.
        if (iconCache.pendingQueue.isEmpty() && iconCache.loadingTasks.isEmpty()) {
            if (iconCache.loaded) {
                iconCache.loaded = false;
                iconCache.deferredInfos.clear();
            }
        } else {
            iconCache.startNextLoad();
        }
    }

    @Override
    public final void onPreExecute() {
        if (info instanceof ActivityInfo) {
            resolveInfo = iconCache.infoSource.getResolveInfo((ActivityInfo) info);
        } else if (info instanceof InfoGroup) {
            InfoGroup group = (InfoGroup) info;
            int infoCount = iconCache.groupProvider.getInfoCount(group);
            final int MINI_COUNT = 4;
            bitmaps = new ArrayList<Bitmap>(MINI_COUNT);
            // Stops after four slots, counting empty ones; a folder of six members only looks at
            // its first four.
            for (int i = 0; i < infoCount && bitmaps.size() < MINI_COUNT; i++) {
                Info subInfo = iconCache.groupProvider.getInfo(group, i);
                IconEntry entry = iconCache.entries.get(subInfo);
                if (entry != null) {
                    Bitmap icon = IconCache.toBitmap(entry.icon);
                    if (icon == null) {
                        // Falls back to the default icon's bitmap when the cached icon is not
                        // bitmap-backed.
                        icon = ((BitmapDrawable)iconCache.defaultIcon).getBitmap();
                    }
                    Bitmap bitmap;
                    if (entry.badgeText != null) {
                        Context context = iconCache.context;
                        String badgeText = entry.badgeText;
                        // A mutable copy is made so the badge is drawn without altering the cached
                        // icon.
                        bitmap = icon.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas canvas = new Canvas(bitmap);
                        int width = icon.getWidth();
                        int height = icon.getHeight();
                        BadgeView tempBadgeView = new BadgeView(context, null);
                        tempBadgeView.setText(badgeText);
                        // The badge is measured with at most the icon's size, then shifted so it
                        // sits in the icon's top-right corner.
                        tempBadgeView.measure(width | MeasureSpec.AT_MOST,
                                height | MeasureSpec.AT_MOST);
                        tempBadgeView.layout(
                                0, 0, tempBadgeView.getMeasuredWidth(), tempBadgeView.getMeasuredHeight());
                        canvas.translate(width - tempBadgeView.getMeasuredWidth(), 0);
                        tempBadgeView.draw(canvas);
                    } else {
                        bitmap = icon;
                    }
                    // Each member icon, badged or not, is reduced to the mini size used in the
                    // folder grid.
                    icon = Bitmap.createScaledBitmap(bitmap,
                            iconCache.miniIconWidth, iconCache.miniIconHeight, true);
                    bitmaps.add(icon);
                } else {
                    // The null keeps this member's position, so loadIcon draws an empty slot in
                    // its place.
                    bitmaps.add(null);
                }
            }
        }
    }
}
