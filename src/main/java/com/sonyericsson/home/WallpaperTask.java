/*
 * Runs off the main thread to size the wallpaper for the current display. It asks WallpaperManager
 * for twice the portrait width by the portrait height. If the previous desired size differed, it
 * re-applies the current bitmap wallpaper once and records in shared preferences that this has
 * been done.
 */
package com.sonyericsson.home;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;

import java.io.IOException;

/**
 * Task run on the wallpaper updater thread.
 */
final class WallpaperTask implements Runnable {
    final Context context;
    final Display display;

    WallpaperTask(Context ctx, Display display) {
        this.context = ctx;
        this.display = display;
    }

    @Override
    public void run() {
        WallpaperManager wm = (WallpaperManager) context
                .getSystemService(Context.WALLPAPER_SERVICE);

        // Width and height are put in portrait order whatever the rotation; for example a 1280x720
        // landscape display gives 720x1280, so 1440x1280 is suggested.
        int orientation = display.getWidth() < display.getHeight() ?
                Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        int physicalWidth = portrait ? display.getWidth() : display.getHeight();
        int physicalHeight = portrait ? display.getHeight() : display.getWidth();
        // The old desired size is read before the new one is suggested, so the comparison below
        // sees the previous values.
        int actualWidth = wm.getDesiredMinimumWidth();
        int actualHeight = wm.getDesiredMinimumHeight();
        wm.suggestDesiredDimensions(physicalWidth * 2, physicalHeight);

        if (physicalWidth * 2 != actualWidth || physicalHeight != actualHeight) {
            SharedPreferences prefs = context.getSharedPreferences(
                    "home_preferences", Context.MODE_PRIVATE);
            boolean converted = prefs.getBoolean(
                    "preference_wallpaper_set", false);

            // Re-apply the current wallpaper only once; the preference marks it as done.
            if (!converted) {
                try {
                    Drawable currentWallpaper = wm
                            .peekDrawable();
                    // Only a BitmapDrawable with a non-null bitmap is set again; other drawables
                    // are skipped but still count as done.
                    if (currentWallpaper instanceof BitmapDrawable) {
                        final Bitmap image = ((BitmapDrawable)  currentWallpaper).getBitmap();
                        if (image != null) {
                            wm.setBitmap(image);
                        }
                    }
                } catch (IOException ioex) {
                    Log.e("HomeActivity", "WallpaperManager setBitmap failed", ioex);
                } finally {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("preference_wallpaper_set", true);
                    editor.apply();
                    wm.forgetLoadedWallpaper();
                }
            }
        }
    }
}
