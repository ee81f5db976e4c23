/*
 * Draws a nine-patch bitmap stretched to the node's bounds. The bitmap comes either from a caller
 * or from a drawable resource decoded together with its padding, and that padding becomes the
 * node's margins. setBitmap checks the nine-patch chunk and builds the NinePatch that onDraw uses.
 * onDraw relies on ninePatch being set whenever bitmap is non-null.
 */
package com.sonyericsson.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.util.TypedValue;

import com.sonyericsson.xhome.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Defines a nine-patch node.
 */
public final class NinePatchNode extends BitmapNode {

    /**
     * The padding read from the nine-patch descriptor.
     */
    protected Rect padding2;

    protected Rect bounds;
    protected NinePatch ninePatch;

    public NinePatchNode() {
        this((Bitmap) null);
    }

    public NinePatchNode(Resources res) {
        Rect padding = new Rect();
        // The decoder fills padding from the resource's nine-patch data, and initFromBitmap passes
        // it on as margins.
        Bitmap bitmap = decodeResource(res, R.drawable.focus_highlight_a, padding);
        initFromBitmap(bitmap, padding);
    }

    public NinePatchNode(Bitmap bitmap) {
        initFromBitmap(bitmap, null);
    }

    private void initFromBitmap(Bitmap bitmap, Rect padding) {
        bounds = new Rect();

        if (padding != null) {
            setMargins(padding.left, padding.top, padding.right, padding.bottom);
            padding2 = padding;
        } else {
            padding2 = new Rect();
        }

        if (bitmap != null) {
            setBitmap(bitmap);
            setSize(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    /**
     * Loads the widget placeholder bitmap.
     * 
     * @param res The resources that contains the placeholder.
     */
    public static Bitmap loadPlaceholder(Resources res) {
        return decodeResource(res, R.drawable.widget_placeholder, null);
    }

    // Helper method to decode the nine-patch and read padding.
    private static Bitmap decodeResource(Resources res, int id, Rect padding) {
        Bitmap bitmap = null;
        TypedValue value = new TypedValue();
        InputStream is = res.openRawResource(id, value);
        // Callers that don't need the padding pass null; the decoder still gets a Rect to write
        // into.
        if (padding == null) {
            padding = new Rect();
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();

        try {
            // Only close declares IOException; if it fails, the bitmap already decoded is still
            // returned.
            bitmap = BitmapFactory.decodeResourceStream(res, value, is, padding, opts);
            is.close();
        } catch (IOException e) {
            // Do nothing, the bitmap will still be null.
        }

        return bitmap;
    }

    @Override
    public final Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public final void setBitmap(Bitmap bitmap) {
        super.setBitmap(bitmap);

        if (bitmap != null) {
            byte[] chunk = bitmap.getNinePatchChunk();

            // Bitmaps without a valid nine-patch chunk are rejected; by this point the base class
            // has already stored the bitmap and its size.
            if (NinePatch.isNinePatchChunk(chunk)) {
                ninePatch = new NinePatch(bitmap, chunk, null);
            } else {
                throw new IllegalArgumentException("Bitmap is not a nine-patch");
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas, float x, float y) {
        if (bitmap != null) {
            // Bounds cover the scaled, padded node size from the given top-left corner, rounded
            // because NinePatch draws into an integer Rect; the Rect is reused across frames.
            bounds.set(
                    Math.round(x),
                    Math.round(y),
                    Math.round(x + getWidth()),
                    Math.round(y + getHeight()));

            ninePatch.draw(canvas, bounds, paint);
        }
    }
}
