/*
 * Draws one bitmap at the node's position, keeps the node size in step with the bitmap, and scales
 * it through a reused Matrix when a scale is set.
 */
package com.sonyericsson.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Defines a simple bitmap node.
 */
public class BitmapNode extends SceneNode {
    protected Bitmap bitmap;

    protected float scaleX;
    protected float scaleY;

    protected final Matrix matrix;


    public BitmapNode() {
        setBitmap((Bitmap) null);
        scaleX = 1.0f;
        scaleY = 1.0f;

        matrix = new Matrix();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A non-null bitmap sets the node size to its pixel size; null resets the size to zero only
     * when a bitmap was set before, so a size given without a bitmap survives.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            setSize(bitmap.getWidth(), bitmap.getHeight());
        } else if (this.bitmap != null) {
            setSize(0, 0);
        }

        this.bitmap = bitmap;
    }

    @Override
    public final float getWidth() {
        return super.getWidth() * scaleX;
    }

    @Override
    public final float getHeight() {
        return super.getHeight() * scaleY;
    }

    @Override
    public void onDraw(Canvas canvas, float x, float y) {
        if (bitmap != null) {
            // Scaling needs the matrix path; unscaled bitmaps use the cheaper direct draw.
            if (scaleX != 1.0f || scaleY != 1.0f) {
                matrix.setScale(scaleX, scaleY);
                matrix.postTranslate(x - padding.left, y - padding.top);
                canvas.drawBitmap(bitmap, matrix, paint);
            } else {
                canvas.drawBitmap(bitmap, x, y, paint);
            }
        }
    }
}
