package com.sonyericsson.home.iconcache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.graphics.BitmapWrapDrawable;
import com.sonyericsson.home.badge.BadgeManager;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.InfoGroupListener;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.stk.MenuListener;
import com.sonyericsson.home.stk.SetUpMenuStore;
import com.sonyericsson.xhome.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads and caches icons asynchronously.
 */
public final class IconCache implements InfoGroupListener {
    /**
     * Shared by every call to scaleIntoIcon. Bitmap filtering smooths the scaled result.
     */
    private static final Paint scalePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * A single canvas shared by both loader threads. Every use is synchronized on it.
     */
    private static final Canvas scratchCanvas = new Canvas();
    final HashMap<Info, IconEntry> entries = new HashMap<Info, IconEntry>();
    final HashMap<Info, List<IconCallback>> pendingListeners = new HashMap<Info, List<IconCallback>>();
    final List<IconUpdateListener> listeners = new ArrayList<IconUpdateListener>();
    /**
     * Two worker threads. Up to 20 tasks may be started, and the rest wait inside the executor.
     */
    private Executor loadExecutor = Executors.newFixedThreadPool(2);
    final LinkedList<Info> pendingQueue = new LinkedList<Info>();
    final Context context;
    final PackageRegistry infoSource;
    final InfoGroupManager groupProvider;
    BadgeManager badgeProvider;
    private PackageListener changeListener;
    MenuListener stkListener;
    SetUpMenuStore stkController;
    final Drawable defaultIcon;
    private BitmapDrawable folderDrawable;
    final Bitmap folderBitmap;
    final Bitmap emptyBitmap;
    /**
     * At most one task per info. A newer task for the same info cancels the older one.
     */
    HashMap<Info, IconLoadTask> loadingTasks = new HashMap<Info, IconLoadTask>();
    int iconWidth;
    int iconHeight;
    final int folderPadding;
    final int miniIconWidth;
    final int miniIconHeight;
    final BitmapFactory.Options decodeOptions;
    /**
     * Infos prioritized before they were queued. enqueueLoad puts them at the front. The set is
     * cleared once the queue drains after the initial load.
     */
    HashSet<Info> deferredInfos = new HashSet<Info>();
    /**
     * Set when the initial load starts. It is reset the first time the queue and the running tasks
     * are both empty.
     */
    boolean loaded;
    PackageManager packageManager;

    /**
     * Creates a new icon cache instance.
     * @param context The application context.
     * @param resolveInfoSource The source for resolve infos. Typically a package registry.
     * @param infoGroupListenerSource The source for info groups.
     * @param badgeManager The badge source.
     * @param stkMenuController The STK set up menu source.
     */
    public IconCache(Context context, PackageRegistry resolveInfoSource,
            InfoGroupManager infoGroupListenerSource, BadgeManager badgeManager,
            SetUpMenuStore stkMenuController) {
        this.context = context;
        infoSource = resolveInfoSource;
        groupProvider = infoGroupListenerSource;
        badgeProvider = badgeManager;
        stkListener = new StkInfoListener(this);
        stkController = stkMenuController;
        Resources resources = context.getResources();
        defaultIcon = resources.getDrawable(R.drawable.ic_launcher_application);

        folderDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.home_folder_folder);
        // An immutable ARGB_8888 copy. Each folder load makes its own mutable copy of it, so this
        // bitmap is never drawn on.
        folderBitmap = folderDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        emptyBitmap = toBitmap(resources.getDrawable(R.drawable.home_folder_empty_icon));
        iconWidth = resources.getDimensionPixelSize(R.dimen.icon_image_width);
        iconHeight = resources.getDimensionPixelSize(R.dimen.icon_image_height);
        folderPadding =
                resources.getDimensionPixelOffset(R.dimen.folder_minis_padding_top);
        TypedValue typedValue = new TypedValue();
        resources.getValue(R.raw.folder_minis_scale, typedValue, true);
        float imageScale = typedValue.getFloat();
        // Size of the folder preview icons. For example, a 72 px icon at scale 0.4 gives
        // Math.round(28.8) = 29 px.
        miniIconWidth = Math.round(iconWidth * imageScale);
        miniIconHeight = Math.round(iconHeight * imageScale);
        decodeOptions = new BitmapFactory.Options();
        // Shortcut icon files are decoded in full 32-bit colour without dithering.
        decodeOptions.inDither = false;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        packageManager = context.getPackageManager();
        // Refresh the icon pack
        HomeScreenSettings.refreshIconPack(packageManager);

        // Start the initial load once the package registry is ready
        resolveInfoSource.runWhenReady(new InitialLoadRunnable(this));
        changeListener = new PackageChangeListener(this);
        resolveInfoSource.addListener(changeListener);
    }

    /**
     * Extracts an image from the data bundle.
     * @param context The application context
     * @param extras The data bundle
     * @return The icon bitmap, or null if no icon could be found
     */
    public static Bitmap extractShortcutIcon(Context context, Bundle extras) {
        Bitmap bitmap = null;
        Parcelable extra = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON);
        if (extra != null && extra instanceof Bitmap) {
            Resources resources = context.getResources();
            int width = resources.getDimensionPixelSize(R.dimen.icon_image_width);
            int height = resources.getDimensionPixelSize(R.dimen.icon_image_height);
            bitmap = scaleIntoIcon((Bitmap) extra, context, width, height);
        }
        return bitmap;
    }

    /**
     * Fits a bitmap into the icon dimensions.
     * @param source The bitmap to fit
     * @return The resized bitmap
     */
    private Bitmap fitToIcon(Bitmap source) {
        return scaleIntoIcon(source, context, iconWidth, iconHeight);
    }

    /**
     * Scales a bitmap into the specified dimensions, retaining the original aspect ratio if
     * possible. Any remaining space will be transparent.
     * @param bitmap The bitmap to scale
     * @param context The context used to get the current density
     * @param width The desired resulting bitmap width
     * @param height The desired resulting bitmap height
     * @return The fitted bitmap. The original bitmap will be returned if no scaling was necessary.
     */
    static Bitmap scaleIntoIcon(Bitmap bitmap, Context context, int width, int height) {
        // A bitmap without a density gets the display density. This modifies the caller's bitmap.
        if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
            bitmap.setDensity(context.getResources().getDisplayMetrics().densityDpi);
        }
        Bitmap output = bitmap;
        int inputWidth = bitmap.getWidth();
        int inputHeight = bitmap.getHeight();
        // Only an exact size match returns the input unchanged. Any other size, a square one
        // included, is drawn into a new transparent width x height bitmap.
        if (!(inputWidth == width && inputHeight == height)) {
            float ratio = inputWidth / (float) inputHeight;
            int outputWidth;
            int outputHeight;
            // The longer side fills the target, the other side follows the ratio, and the result
            // is centred. For example, 96x48 into 72x72 gives ratio 2.0 and output 72x36, drawn at
            // x 0, y 18.
            if (inputWidth > inputHeight) {
                outputWidth = width;
                outputHeight = (int) (width / ratio);
            } else if (inputHeight > inputWidth) {
                outputHeight = height;
                outputWidth = (int) (height * ratio);
            } else {
                outputWidth = width;
                outputHeight = height;
            }
            Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            resized.setDensity(context.getResources().getDisplayMetrics().densityDpi);
            int x = (width - outputWidth) / 2;
            int y = (height - outputHeight) / 2;
            final Rect scaledRect = new Rect(x, y, x + outputWidth, y + outputHeight);
            // The canvas is static and shared between loader threads. It is detached afterwards so
            // it does not keep the result referenced.
            synchronized (scratchCanvas) {
                scratchCanvas.setBitmap(resized);
                scratchCanvas.drawBitmap(bitmap, null, scaledRect, scalePaint);
                scratchCanvas.setBitmap(null);
            }
            output = resized;
        }
        return output;
    }

    /**
     * A helper method for getting a bitmap from a drawable.
     * @param drawable The drawable to extract a bitmap from
     * @return The bitmap. Null will be returned if the drawable is not supported.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        // Any other drawable type yields null, so callers need their own fallback.
        Bitmap bitmap = null;
        if (drawable instanceof BitmapWrapDrawable) {
            bitmap = ((BitmapWrapDrawable) drawable).getBitmap();
        } else if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        }
        return bitmap;
    }

    /**
     * Enqueues the specified item for loading. It will happen asynchronously depending on the
     * number of items already in the queue.
     * @param info The item to enqueue
     */
    final void enqueueLoad(final Info info) {
        // An info already queued keeps its place, while one prioritized earlier goes to the front.
        // startNextLoad runs either way, so each call starts at most one task.
        if (!pendingQueue.contains(info)) {
            if (deferredInfos.remove(info)) {
                pendingQueue.addFirst(info);
            } else {
                pendingQueue.addLast(info);
            }
        }
        startNextLoad();
    }

    /**
     * Starts the next asynchronous load, if any.
     */
    final void startNextLoad() {
        // At most 20 tasks are tracked at once. Further infos stay queued until a finishing task
        // calls this again.
        if (!pendingQueue.isEmpty() && loadingTasks.size() < 20) {
            Info info = pendingQueue.removeFirst();
            // Folder previews use only the first four children. If one of them has no entry yet,
            // the folder is queued again at the back so it is rebuilt later. It is still loaded
            // now with whatever is cached.
            if (info instanceof InfoGroup) {
                int count = groupProvider.getInfoCount((InfoGroup) info);
                for (int i = 0; i < count && i < 4; i++) {
                    Info subInfo = groupProvider.getInfo((InfoGroup) info, i);
                    if (subInfo != null) {
                        if (entries.get(subInfo) == null) {
                            pendingQueue.offerLast(info);
                            break;
                        }
                    }
                }
            }
            final IconLoadTask loadTask = new IconLoadTask(this, info);
            // A cancelled AsyncTask never reaches onPostExecute, so only the newest task for an
            // info stores its result.
            IconLoadTask oldTask = loadingTasks.put(info, loadTask);
            if (oldTask != null) {
                oldTask.cancel(true);
            }
            loadTask.executeOnExecutor(loadExecutor, new Void[] { null });
        }
    }

    /**
     * Retrieves the cached icon entry for the specified item. Activities of unavailable packages
     * get a placeholder entry.
     * @param info The item for which to get the icon
     * @return The IconEntry containing data about the loaded icon, or null if not loaded.
     */
    public final IconEntry getEntry(Info info) {
        IconEntry iconEntry = entries.get(info);
        // Activities of disabled packages get a placeholder, which is cached so later calls return
        // the same entry. The label is the text after the last dot: "com.example.mail" gives
        // "mail", and a name without a dot is used whole.
        if (iconEntry == null && info instanceof ActivityInfo &&
                infoSource.getDisabledPackages().contains(info.getPackageName())) {
            iconEntry = new IconEntry();
            iconEntry.icon = context.getResources().getDrawable(
                    R.drawable.sym_app_on_sd_unavailable_icon);
            String packageName = info.getPackageName();
            iconEntry.label = packageName.substring(packageName.lastIndexOf('.') + 1);
            entries.put(info, iconEntry);
        }
        return iconEntry;
    }

    /**
     * Extracts the shortcut icon from the extras and fits it into the icon dimensions.
     * @param extras The extras data for the shortcut
     * @return The shortcut icon bitmap. Null will be returned if the extras contain none.
     */
    public final Bitmap getShortcutBitmap(Bundle extras) {
        Bitmap bitmap = null;
        Parcelable extra = extras.getParcelable(Intent.EXTRA_SHORTCUT_ICON);
        if (extra != null && extra instanceof Bitmap) {
            bitmap = fitToIcon((Bitmap) extra);
        }
        return bitmap;
    }

    @Override
    public final void onChanged() {
        // Not implemented.
    }

    @Override
    public final void onGroupChanged(UUID groupOid) {
        // Only folders already in the cache are reloaded. The break assumes each oid appears once.
        Set<Info> knownGroups = entries.keySet();
        for (Info knownInfo : knownGroups) {
            if (knownInfo instanceof InfoGroup) {
                InfoGroup group = (InfoGroup) knownInfo;
                if (group.getUuid().equals(groupOid)) {
                    enqueueLoad(knownInfo);
                    break;
                }
            }
        }
    }

    @Override
    public final void onGroupRemoved(UUID groupOid) {
        Set<Info> knownGroups = entries.keySet();
        for (Info knownInfo : knownGroups) {
            if (knownInfo instanceof InfoGroup) {
                InfoGroup group = (InfoGroup) knownInfo;
                if (group.getUuid().equals(groupOid)) {
                    // The loop must break right after removing. Iterating the key set further
                    // would throw ConcurrentModificationException.
                    entries.remove(group);
                    break;
                }
            }
        }
    }

    /**
     * Adds listener for icon updates. The listener will be notified whenever an icon was updated.
     * @param l The listener to add
     */
    public final void addListener(IconUpdateListener l) {
        listeners.add(l);
    }

    /**
     * Removes a previous update listener.
     * @param l The listener to remove
     */
    public final void removeListener(IconUpdateListener l) {
        listeners.remove(l);
    }

    /**
     * Attempts to retrieve an icon for the specified data. If it was already cached, the
     * specified listener will get a call immediately. If not, the listener will be notified
     * once the icon becomes available.
     */
    public final void getIcon(Info info, IconCallback l) {
        IconEntry entry = getEntry(info);
        if (entry != null) {
            // For a cached entry, the callback runs before getIcon returns.
            l.onIconLoaded(info, entry.icon, entry.label, entry.badgeText);
        } else if (info instanceof InfoGroup) {
            // No icon, use folder and attempt load
            IconEntry tempEntry = new IconEntry();
            // Folders get the plain folder icon immediately. The callback is not kept; completion
            // is announced through groupProvider.reload.
            tempEntry.icon = folderDrawable;
            tempEntry.label = ((InfoGroup) info).getName();
            l.onIconLoaded(info, tempEntry.icon, tempEntry.label, tempEntry.badgeText);
            enqueueLoad(info);
        } else {
            // This only registers the callback and does not enqueue a load. The callback fires
            // once when a load of this info completes and is then dropped.
            List<IconCallback> callbacks = pendingListeners.get(info);
            if (callbacks == null) {
                callbacks = new LinkedList<IconCallback>();
            }
            callbacks.add(l);
            pendingListeners.put(info, callbacks);
        }
    }

    /**
     * Stuffs an icon into the cache. This ensures it can be retrieved synchronously using
     * {@link #getEntry(Info)}.
     * Note: This method also takes care of enqueueing it for loading, if not provided.
     * @param info The shortcut item to place the icon for
     * @param icon The icon to place
     */
    public final void putShortcutIcon(ShortcutInfo info, Bitmap icon) {
        // Stored directly, with no update listeners or pending callbacks notified. A null icon
        // queues a normal load instead.
        if (icon != null) {
            IconEntry entry = new IconEntry();
            entry.icon = new BitmapWrapDrawable(icon);
            entry.label = info.getLabel();
            entries.put(info, entry);
        } else {
            enqueueLoad(info);
        }
    }

    /**
     * Removes the icon for the specified item.
     * @param item The item to remove the icon for
     */
    public final void removeIcon(Info item) {
        entries.remove(item);
    }

    /**
     * Tries to load icons for all shortcuts which are not already cached.
     * @param shortcuts The shortcuts to load icons for
     */
    public final void refreshShortcuts(Collection<? extends Info> shortcuts) {
        for (Info info : shortcuts) {
            if (info instanceof ShortcutInfo && !entries.containsKey(info)) {
                enqueueLoad(info);
            }
        }
    }

    /**
     * Used to determine whether all specified items are queued or currently loading.
     * @param items The set of items to check for loading
     * @return true if all items are either queued or loading, false otherwise.
     */
    public final boolean containsAllLoaded(Set<? extends Info> items) {
        // Already loaded entries do not count. An empty set returns true.
        HashSet<Info> loadedInfos = new HashSet<Info>();
        loadedInfos.addAll(pendingQueue);
        loadedInfos.addAll(loadingTasks.keySet());
        return loadedInfos.containsAll(items);
    }

    /**
     * Returns the default folder icon drawable.
     */
    public final Drawable getDefaultFolderIcon() {
        return folderDrawable;
    }

    /**
     * Moves the specified item to the front of the queue. If it is not queued, it will be put
     * first once it gets enqueued.
     * @param item The item to mark with highest priority
     */
    public final void prioritize(Info item) {
        // An info not yet queued is remembered, so enqueueLoad puts it first later.
        if (pendingQueue.remove(item)) {
            pendingQueue.addFirst(item);
        } else {
            deferredInfos.add(item);
        }
    }

    /**
     * Cancels pending tasks and unregisters all listeners. This should be called when the icon
     * cache is no longer needed.
     */
    public final void destroy() {
        // Cancelled tasks skip onPostExecute, so they do not write into the state cleared below.
        for (IconLoadTask loadTask : loadingTasks.values()) {
            loadTask.cancel(true);
        }
        loadingTasks.clear();
        infoSource.removeListener(changeListener);
        pendingListeners.clear();
        listeners.clear();
        stkController.removeListener(stkListener);
    }

    /**
     * Clears the drawable callbacks for all loaded icons and removes all listeners.
     */
    public final void clearCallbacks() {
        // Setting callbacks to null detaches the drawables from the views they were last attached
        // to.
        for (IconEntry entry : entries.values()) {
            Drawable icon = entry.icon;
            if (icon != null) {
                icon.setCallback(null);
            }
        }
        defaultIcon.setCallback(null);
        folderDrawable.setCallback(null);
        pendingListeners.clear();
        listeners.clear();
    }
}
