/*
 * Forwards pane touches to the desktop listener and the wallpaper. A click tells the listener of a
 * wallpaper tap, then sends the wallpaper a tap command. A long click tells the listener of a long
 * press and always reports it as consumed. A touch sends a secondary tap command.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.grid.CellPoint;
import com.sonyericsson.paneview.PaneClickListener;

final class WallpaperTouchListener implements PaneClickListener {

    final DesktopController desktop;

    WallpaperTouchListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onPaneClick(int x, int y) {
        if (desktop.desktopListener != null) {
            CellPoint point = new CellPoint();
            desktop.cellGrid.toCell(x - desktop.paneView.getPaddingLeft(),
                    y - desktop.paneView.getPaddingTop(), point);
            desktop.desktopListener.onWallpaperTap();
            // Once the listener has been told, the parent views are asked to stop intercepting
            // this touch sequence.
            desktop.paneView.requestDisallowInterceptTouchEvent(true);
        }
        DesktopController.sendWallpaperCommand(desktop, "android.wallpaper.tap", x, y);
    }

    @Override
    public final boolean onPaneLongClick(int x, int y) {
        if (desktop.desktopListener != null) {
            CellPoint point = new CellPoint();
            desktop.cellGrid.toCell(x - desktop.paneView.getPaddingLeft(),
                    y - desktop.paneView.getPaddingTop(), point);
            desktop.desktopListener.onWallpaperLongPress();
            desktop.paneView.requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public final void onPaneTouch(int x, int y) {
        // Unlike onPaneClick, this sends the command even when no listener is set, with z 0 and no
        // extras.
        desktop.wallpaperManager.sendWallpaperCommand(
                desktop.paneView.getWindowToken(),
                "android.wallpaper.secondaryTap",
                x, y, 0, null);
    }
}
