/*
 * Produces a bitmap of a view, using the renderer registered for the view's exact runtime class if
 * one exists, otherwise the view's own drawing cache.
 */
package com.sonyericsson.util;

import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

public final class ViewSnapshots {
    private static HashMap renderers = new HashMap();

    public static Bitmap snapshot(final View view) {
        // The lookup is by exact class, so a renderer registered for a superclass is not used for
        // subclasses.
        ViewRenderer renderer = (ViewRenderer)
                renderers.get(view.getClass());
        return renderer != null
                ? renderer.render(view)
                : getViewCache(view);
    }

    /**
     * Turns the drawing cache on at first use and leaves it enabled.
     */
    private static Bitmap getViewCache(View view) {
        if (!view.isDrawingCacheEnabled()) {
            view.setDrawingCacheEnabled(true);
        }
        return view.getDrawingCache();
    }
}
