/*
 * Holds one wallpaper command with its window token, action and three int arguments, and when run
 * sends it through the owner's wallpaperManager with no extras.
 */
package com.sonyericsson.home.layer.desktop;

import android.os.IBinder;

final class WallpaperCommandRunnable implements Runnable {

    final DesktopController owner;

    final IBinder windowToken;

    final String action;

    final int x;

    final int y;

    final int z;

    WallpaperCommandRunnable(DesktopController controller, IBinder iBinder,
            String string, int w, int h, int l) {
        owner = controller;
        windowToken = iBinder;
        action = string;
        x = w;
        y = h;
        z = l;
    }

    @Override
    public final void run() {
        owner.wallpaperManager
                .sendWallpaperCommand(windowToken, action, x, y, z, null);
    }
}
