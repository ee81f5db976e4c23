package com.sonyericsson.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A Drawable that wraps a bitmap.
 */
public final class BitmapWrapDrawable extends Drawable {
    /**
     * The bitmap.
     */
    private Bitmap bitmap;

    /**
     * The width.
     */
    private int width;

    /**
     * The height.
     */
    private int height;

    /**
     * Creates a new instance.
     *
     * @param bitmap The bitmap to draw.
     */
    public BitmapWrapDrawable(final Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap leaves both sizes at 0.
        if (bitmap != null) {
            // The size is captured once. Later changes to the bitmap's size are not reflected.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
    }

    /**
     * Gets the bitmap wrapped by this instance.
     *
     * @return The bitmap.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(final Canvas canvas) {
        // The bitmap is drawn unscaled at the canvas origin, and getBounds is ignored.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the bitmap may contain alpha.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and color filter are ignored, here and in setColorFilter.
     */
    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter cf) {
    }
}
