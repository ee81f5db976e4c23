/*
 * Add-list item for a CategoryInfo. Its label is the category title, and its icon is a preview
 * image decoded from another installed package's resources by id. All category items share one
 * static placeholder bitmap, set through setBitmap.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

public abstract class CategoryItem extends BaseAddItem {
    private static Bitmap placeholderBitmap;
    private CategoryInfo info;

    protected CategoryItem(Context context, CategoryInfo info, float height) {
        super(context, height);
        this.info = info;
        setText(this.info.getTitle());
    }

    /**
     * Must be called before any item is constructed, because the base constructor reads the
     * placeholder.
     */
    public static void setBitmap(Bitmap bitmap) {
        placeholderBitmap = bitmap;
    }

    @Override // com.velnenor.home.homeadd.BaseAddItem
    protected final Bitmap decodeIcon(Context context, int maxWidth, int maxHeight, int margins, int topMargin, BitmapFactory.Options options, Rect bounds) {
        Bitmap bitmap = null;
        int maxHeight2 = 0;
        int maxWidth2 = 0;
        PackageManager pm = context.getPackageManager();
        String pkg = this.info.getPreviewPackage();
        int resId = this.info.getPreviewResId();
        // A preview needs both a package name and a non-zero resource id. Otherwise nothing is
        // decoded, and the bounds come from the options alone.
        if (pkg != null && resId != 0) {
            try {
                Resources res = pm.getResourcesForApplication(pkg);
                if (res != null) {
                    bitmap = decodeScaled(res, resId, maxWidth, maxHeight, margins, topMargin, options);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(CategoryItem.class.getSimpleName(), e);
            }
        }
        // The bounds use the decoded bitmap's size first, then outWidth and outHeight from a
        // bounds-only decode, and 0 when neither is available.
        if (bounds != null) {
            if (bitmap != null) {
                maxWidth2 = bitmap.getWidth();
            } else if (options != null) {
                maxWidth2 = options.outWidth;
            }
            if (bitmap != null) {
                maxHeight2 = bitmap.getHeight();
            } else if (options != null) {
                maxHeight2 = options.outHeight;
            }
            bounds.set(0, 0, maxWidth2, maxHeight2);
        }
        return bitmap;
    }

    @Override // com.velnenor.home.homeadd.BaseAddItem
    protected final Bitmap getPlaceholder() {
        return placeholderBitmap;
    }

    @Override // com.velnenor.home.homeadd.BaseAddItem
    public final Object getInfo() {
        return this.info;
    }
}
