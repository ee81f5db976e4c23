package com.sonyericsson.home;

import android.view.View;

import com.sonyericsson.home.transfer.FocusHandler;

/**
 * Handles keyboard (D-pad) focus events for the Desktop.
 */
final class HomeKeyHandler implements FocusHandler {

    final HomeActivity mActivity;

    /**
     * Creates a new instance.
     *
     * @param activity The Activity that owns the Window containing the View layouts.
     */
    HomeKeyHandler(final HomeActivity activity) {
        super();
        mActivity = activity;
    }

    @Override
    public boolean onRequestFocus() {
        boolean result = false;
        // An open folder takes focus first. The stage is tried only when the app tray is closed
        // and stageLayer exists; otherwise the result is false.
        if (mActivity.folderLayer.isOpen()) {
            result = mActivity.folderLayer.requestFolderFocus();
        } else if (!mActivity.appTrayLayer.isVisible()
                && mActivity.stageLayer != null) {
            result = mActivity.stageLayer.requestStageFocus();
        }
        return result;
    }

    @Override
    public boolean onUnhandledMove(final int direction) {
        boolean result = false;
        // Only left and right are handled. Every other direction, and every state not matched
        // below, returns false.
        if (mActivity.appTrayLayer.isVisible()) {
            // App tray is open, so let the user move within it.
            if (direction == View.FOCUS_RIGHT) {
                mActivity.appTrayLayer.scrollRight();
                result = true;
            } else if (direction == View.FOCUS_LEFT) {
                mActivity.appTrayLayer.scrollLeft();
                result = true;
            }
        } else if (!mActivity.folderLayer.isOpen()
                && !mActivity.desktopLayer.isTouchActive()) {
            // App tray not open, so move between desktop panes.
            if (direction == View.FOCUS_RIGHT) {
                // Pane hints need both a closed folder and no active touch on the desktop.
                mActivity.desktopLayer.showRightHint();
                result = true;
            } else if (direction == View.FOCUS_LEFT) {
                mActivity.desktopLayer.showLeftHint();
                result = true;
            }
        }
        return result;
    }

}
