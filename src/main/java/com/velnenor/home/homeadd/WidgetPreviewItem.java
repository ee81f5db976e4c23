/*
 * A grid item for a widget entry. The tile shows the provider label and a span badge, and its
 * picture is found through a chain of fallbacks. decodeIcon hands the base class's sizing and
 * BitmapFactory options to loadPreview. Each source in that chain is tried only while no valid
 * result exists, and each sits in its own try block, so a RuntimeException in one source moves the
 * search on to the next. All items share one static placeholder bitmap, set with setBitmap.
 */
package com.velnenor.home.homeadd;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Abstract class for items requiring a widget preview image.
 */
public abstract class WidgetPreviewItem extends BaseAddItem implements LoadableItem,
        PositionProvider {
    @SuppressWarnings("hiding")
    protected static final String TAG = WidgetPreviewItem.class.getSimpleName();

    /**
     * The same placeholder is returned by every item's getPlaceholder, and it stays null until
     * setBitmap is called.
     */
    private static Bitmap sDefaultBitmap;

    private final WidgetItemInfo mInfo;

    /**
     * @param context
     *            the context to use when creating the item
     * @param info
     *            the widget information
     * @param sizeFactor
     *            the size multiplier
     */
    public WidgetPreviewItem(Context context, final WidgetItemInfo info, float sizeFactor) {
        super(context, sizeFactor);
        mInfo = info;
        // The label and badge are fixed at construction, so a span computed later does not change
        // the badge.
        setText(mInfo.providerInfo.label);
        setBadgeIcon(mInfo.spanX, mInfo.spanY);
    }

    private static Bitmap loadPreview(Context context, WidgetItemInfo info, int targetWidth,
            int targetHeight, int maxWidth, int maxHeight, BitmapFactory.Options options,
            Rect usedOut) {
        PackageManager p = context.getPackageManager();
        AppWidgetProviderInfo awInfo = info.providerInfo;
        // try preview image, then screenshot, then widget icon, then application icon,
        // then default icon
        Bitmap bitmap = null;

        int iconId = awInfo.previewImage;
        String resPackage = awInfo.provider.getPackageName();
        Resources res = null;
        // If the provider package's resources cannot be loaded, res stays null and every
        // resource-based step is skipped, leaving only the default activity icon.
        try {
            res = p.getResourcesForApplication(resPackage);
        } catch (PackageManager.NameNotFoundException e) {
            // ok if no res found
        }
        boolean ok = false;
        try {
            if (iconId != 0) {
                if (res != null) {
                    bitmap = decodeScaled(res, iconId, targetWidth, targetHeight, maxWidth,
                            maxHeight, options);
                }
                // The result counts as valid either as a real bitmap or as measured bounds (see
                // isBitmapValid).
                ok = isBitmapValid(bitmap, options);
            }
        } catch (RuntimeException e) {
            Log.w(WidgetPreviewItem.class.getSimpleName(), e);
        }
        try {
            // The screenshot drawable is looked up only for type-3 entries, which are the
            // package-level advanced-widget items.
            if ((!ok) && (res != null) && info.itemType == 3) {
                int padding = res.getIdentifier("screenshot", "drawable", resPackage);
                if (padding != 0) {
                    bitmap = decodeScaled(res, padding, 0, 0, 0, 0, options);
                    ok = isBitmapValid(bitmap, options);
                }
            }
        } catch (RuntimeException e) {
            Log.w(WidgetPreviewItem.class.getSimpleName(), e);
        }
        try {
            if ((!ok) && (awInfo.icon != 0) && (res != null)) {
                bitmap = decodeScaled(res, awInfo.icon, targetWidth, targetHeight, maxWidth,
                        maxHeight, options);
                ok = isBitmapValid(bitmap, options);
            }
        } catch (RuntimeException e) {
            Log.w(WidgetPreviewItem.class.getSimpleName(), e);
        }
        // The application icon is decoded from the same resources, so this step is also skipped
        // when res is null.
        if ((!ok) && (res != null)) {
            try {
                ApplicationInfo aInfo;
                try {
                    aInfo = p.getApplicationInfo(awInfo.provider.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(WidgetPreviewItem.class.getSimpleName(), e);
                    aInfo = null;
                }
                if (aInfo != null) {
                    iconId = aInfo.icon;
                    if (iconId != 0) {
                        bitmap = decodeScaled(res, iconId, targetWidth, targetHeight, maxWidth,
                                maxHeight, options);
                        ok = isBitmapValid(bitmap, options);
                    }
                }
            } catch (RuntimeException e) {
                Log.w(WidgetPreviewItem.class.getSimpleName(), e);
            }
        }
        Drawable drawable = null;
        // The default activity icon is used as it is, without scaling to the target size.
        if (!ok) { // load default
            try {
                drawable = p.getDefaultActivityIcon();
            } catch (RuntimeException e) {
                Log.w(WidgetPreviewItem.class.getSimpleName(), e);
            }
        }
        try {
            if (drawable != null) {
                // Non-bitmap drawables are rendered into a new bitmap by drawableToBitmap.
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    bitmap = drawableToBitmap(drawable);
                }
            }
        } catch (RuntimeException e) {
            Log.w(WidgetPreviewItem.class.getSimpleName(), e);
        }
        // usedOut receives the bitmap's size, or otherwise the measured size from options, or 0.
        if (usedOut != null) {
            usedOut.set(0, 0, (bitmap != null) ? bitmap.getWidth() : (options != null) ? options.outWidth : 0,
                    (bitmap != null) ? bitmap.getHeight() : (options != null) ? options.outHeight : 0);
        }
        return bitmap;
    }

    /**
     * Sets the bitmap that will be used when no widget preview is available.
     *
     * @param bitmap
     *            the bitmap to use
     */
    public static void setBitmap(Bitmap bitmap) {
        sDefaultBitmap = bitmap;
    }

    /**
     * A bounds-only decode through BitmapFactory returns no bitmap but fills outWidth and
     * outHeight. A positive dimension then counts as success, so the fallback chain stops there.
     */
    private static boolean isBitmapValid(Bitmap bitmap, BitmapFactory.Options options) {
        return (bitmap != null) || (options != null && options.inJustDecodeBounds
                && (options.outWidth > 0 || options.outHeight > 0));
    }

    @Override
    protected final Bitmap decodeIcon(Context context, int targetWidth, int targetHeight,
                                      int maxWidth, int maxHeight, BitmapFactory.Options options,
                                      Rect usedOut) {
        return loadPreview(context, mInfo, targetWidth, targetHeight, maxWidth, maxHeight, options,
                usedOut);
    }

    @Override
    protected final Bitmap getPlaceholder() {
        return sDefaultBitmap;
    }

    @Override
    public final Object getInfo() {
        return mInfo;
    }

}
