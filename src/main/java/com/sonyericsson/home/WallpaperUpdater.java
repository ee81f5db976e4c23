package com.sonyericsson.home;

import android.content.Context;
import android.view.Display;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is used to avoid working on the main thread.
 */
public class WallpaperUpdater {

    private static ExecutorService sExecutor = null;

    /**
     * Created lazily under the class lock. The single thread runs tasks one at a time in
     * submission order and is not shut down here.
     */
    private static ExecutorService getExecutor() {
        synchronized (WallpaperUpdater.class) {
            if (sExecutor == null) {
                sExecutor = Executors.newSingleThreadExecutor();
            }
            return sExecutor;
        }
    }

    /**
     * Adjusts the wallpaper's desired dimensions to the display on a
     * background thread.
     *
     * @param display The display to work against (metrics will be read from here).
     * @param context The context (wallpaper will be loaded from here).
     */
    public static void updateWallpaper(final Display display, final Context context) {
        WallpaperTask task = new WallpaperTask(context, display);
        getExecutor().execute(task);
    }
}
