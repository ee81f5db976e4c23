/*
 * On each scroll position it updates the pane indicator, sets the wallpaper offset to the position
 * as a fraction of the last pane index, and refreshes widgets.
 */
package com.sonyericsson.home.layer.desktop;

import android.os.IBinder;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.paneview.PaneScrollCallback;
import com.sonyericsson.util.NumberUtils;

final class WallpaperOffsetListener implements PaneScrollCallback {

    final DesktopController desktop;

    WallpaperOffsetListener(DesktopController desktop) {
        this.desktop = desktop;
    }

    @Override
    public final void onScrollPosition(float position, int paneCount) {
        desktop.paneIndicator.setPosition(position, paneCount);
        final IBinder windowToken = desktop.paneView.getWindowToken();
        // The offset is skipped while the pane view has no window token. For example, position 1.5
        // over 4 panes gives 1.5 / 3 = 0.5.
        if (windowToken != null) {
            HomeScreenSettings.setWallpaperOffsetWithMode(desktop.wallpaperManager, windowToken,
                    NumberUtils.clampFloat(position / (paneCount - 1), 1f));
        }
        desktop.advWidgetManager.refresh();
    }
}
