/*
 * Add-list item for a FolderInfo, labelled with the folder label and showing an icon decoded from
 * this app's own resources. All folder icons share one static placeholder bitmap. It must be set
 * through setBitmap before any icon is built, since the base constructor reads it.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public abstract class FolderIcon extends BaseAddItem {
    private static Bitmap placeholderBitmap;
    private final FolderInfo info;

    public FolderIcon(Context context, FolderInfo info, float labelSize) {
        super(context, labelSize);
        this.info = info;
        setText(info.getLabel());
    }

    public static void setBitmap(Bitmap bitmap) {
        placeholderBitmap = bitmap;
    }

    @Override // com.velnenor.home.homeadd.BaseAddItem
    protected final Bitmap decodeIcon(Context context, int width2, int height2, int width, int height, BitmapFactory.Options options, Rect bounds) {
        Bitmap bitmap = null;
        int resId = this.info.getIconRes();
        // Resource id 0 means no icon. The bounds then come from the options' out sizes, or 0 when
        // options is null.
        if (resId != 0) {
            bitmap = decodeScaled(context.getResources(), resId, width2, height2, width, height, options);
        }
        if (bounds != null) {
            bounds.set(0, 0, bitmap != null ? bitmap.getWidth() : options != null ? options.outWidth : 0, bitmap != null ? bitmap.getHeight() : options != null ? options.outHeight : 0);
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
