/*
 * Supplies the icon and size limits for one ShortcutInfo tile, loading the icon from the resources
 * of the package that handles the shortcut. decodeIcon tries the resolved package first, then the
 * activity's application, picks an icon id in a fixed order and decodes it through decodeScaled.
 * If that yields nothing, it may fall back to the system default activity icon. The tile's text is
 * the package name, and one static bitmap is the placeholder for all instances.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.sonyericsson.xhome.R;

public abstract class ShortcutIconProvider extends BaseAddItem {
    private static final String TAG2 = ShortcutIconProvider.class.getSimpleName();
    /**
     * Static, so setBitmap changes the placeholder for every instance at once.
     */
    private static Bitmap defaultIcon;
    private final ShortcutInfo info;

    protected ShortcutIconProvider(Context context, ShortcutInfo shortcutInfo, float scale) {
        super(context, scale);
        setText(shortcutInfo.getPackageName());
        info = shortcutInfo;
    }

    public static final void setBitmap(Bitmap bitmap) {
        defaultIcon = bitmap;
    }

    @Override
    protected final Bitmap decodeIcon(Context context, int arg1, int arg2, int arg3, int arg4,
                               BitmapFactory.Options options, Rect rect) {
        Bitmap bitmap = null;
        Resources res = null;
        int iconRes = 0;
        PackageManager pm = context.getPackageManager();

        ResolveInfo resolveInfo = info.getResolveInfo();

        // Used only when both a resolved package and an icon id are present; a failed lookup
        // leaves res null, so the activity branch below is tried.
        if (resolveInfo.resolvePackageName != null && resolveInfo.icon != 0) {
            iconRes = resolveInfo.icon;
            try {
                res = pm.getResourcesForApplication(resolveInfo.resolvePackageName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG2, "Failed to get resources for resolved package name "
                        + resolveInfo.resolvePackageName);
            }
        }
        // Application info is preferred over the package name for the lookup. The icon id is the
        // first non-zero of the ResolveInfo's, the activity's and its application's; if all are
        // zero, nothing is decoded.
        if (res == null && resolveInfo.activityInfo != null) {
            try {
                if (resolveInfo.activityInfo.applicationInfo != null) {
                    res = pm.getResourcesForApplication(resolveInfo.activityInfo.applicationInfo);
                } else {
                    res = pm.getResourcesForApplication(resolveInfo.activityInfo.packageName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG2, "Failed to get resources for application" + resolveInfo.activityInfo.packageName);
            }
            if (resolveInfo.icon != 0) {
                iconRes = resolveInfo.icon;
            } else if (resolveInfo.activityInfo.icon != 0) {
                iconRes = resolveInfo.activityInfo.icon;
            } else if (resolveInfo.activityInfo.applicationInfo != null) {
                iconRes = resolveInfo.activityInfo.applicationInfo.icon;
            }
        }
        if (res != null && iconRes != 0) {
            try {
                // A RuntimeException from decodeScaled is logged and treated like a missing icon.
                bitmap = decodeScaled(res, iconRes, arg1, arg2, arg3, arg4, options);
            } catch (RuntimeException e) {
                Log.w(TAG2, "Failed to get app icon ", e);
            }
        }
        // Falls back to the default activity icon only when there are no options, or when a
        // bounds-only decode left width or height at -1, which BitmapFactory reports when it
        // cannot decode; a full decode that returned null with options given stays null.
        if (bitmap == null && (options == null || options.inJustDecodeBounds
                && (options.outHeight == -1 || options.outWidth == -1))) {
            Drawable drawable = pm.getDefaultActivityIcon();
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable)drawable).getBitmap();
            } else {
                bitmap = drawableToBitmap(drawable);
            }
        }
        // Reports the bitmap's size when there is one, otherwise the decoded bounds from options,
        // otherwise 0 by 0.
        if (rect != null) {
            rect.set(0, 0, bitmap != null ? bitmap.getWidth()
                    : options != null ? options.outWidth:0,
                    bitmap != null ? bitmap.getHeight()
                            :options != null ? options.outHeight:0);
        }
        return bitmap;
    }

    @Override
    protected final Bitmap getPlaceholder() {
        return defaultIcon;
    }

    @Override
    public final Object getInfo() {
        return info;
    }

    /**
     * Caps the base class width at the icon dimension resource; the height below is capped the
     * same way.
     */
    @Override
    protected final float computeMaxWidth() {
        float width = super.computeMaxWidth();
        float max = context.getResources().getDimension(
                R.dimen.homeadd_icon_image_max_width);
        return Math.min(max, width);
    }

    @Override
    protected final float computeMaxHeight() {
        float height = super.computeMaxHeight();
        float max = context.getResources().getDimension(
                R.dimen.homeadd_icon_image_max_height);
        return Math.min(max, height);
    }
}
