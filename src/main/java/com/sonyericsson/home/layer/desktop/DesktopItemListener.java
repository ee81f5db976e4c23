/*
 * Callbacks the desktop layer sends to its host: item clicks with their pane, item changes, hiding
 * and showing, the overview transform and its animations, wallpaper gestures and layout
 * completion. waitForStatus gives the listener a StatusListener to answer later instead of
 * returning a value.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.home.data.Info;

/**
 * Listener for what happens on the desktop: item clicks, the hide/show of the layer, the
 * overview transform, taps on the wallpaper and the "add" button.
 */
public interface DesktopItemListener {

    /**
     * An item was clicked.
     *
     * @param info The clicked item.
     * @param pane The pane the item is on.
     */
    void onItemClicked(Info info, int pane);

    /**
     * A folder is about to be created; the listener asks for its name and reports to
     * statusListener (onMessage(name) or onReady() when cancelled).
     */
    void waitForStatus(StatusListener statusListener);

    /**
     * An item was removed from the desktop by a package sync.
     */
    void onItemChanged(Info info);

    /**
     * The desktop has been hidden.
     */
    void onHidden(boolean animated);

    /**
     * The desktop is shown again.
     */
    void onShown();

    /**
     * The overview transform moved, progress from 0 (desktop) to 1 (overview).
     */
    void onTransformProgress(float progress);

    /**
     * These four transform calls carry no data, so a listener that needs the transform position
     * must track onTransformProgress.
     */
    void onTransformActivated();

    void onTransformDeactivated();

    void onTransformAnimationsStarted();

    void onTransformAnimationsStopped();

    /**
     * A tap on the wallpaper (no item hit).
     */
    void onWallpaperTap();

    /**
     * A long press on the wallpaper (no item hit).
     */
    void onWallpaperLongPress();

    /**
     * The "add" button of the desktop action bar was clicked.
     */
    void onDismiss();

    /**
     * The desktop panes have been laid out after a (re)load.
     */
    void onLayoutCompleted();
}
