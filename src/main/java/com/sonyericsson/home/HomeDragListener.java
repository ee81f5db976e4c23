/*
 * Reacts to the start and end of dragging an item. On start it vibrates and, when the app tray
 * isn't visible, cancels the nudge, shows the trashcan, clears the activity's active flag and
 * hides the tray button. It then shows the share layer for shareable items, and announces the drag
 * when the accessibility tracker is enabled. On end it reverses those steps under the same tray
 * check, using active, which FolderCallbacks.placeItem sets on a successful drop, to decide
 * whether to hide the trashcan and show the action bar.
 */
package com.sonyericsson.home;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.transfer.TransferListener;
import com.sonyericsson.xhome.R;

/**
 * Listens for start and end of item transfer (drag/drop).
 */
final class HomeDragListener implements TransferListener {

    final Vibrator mVibrator;
    final HomeActivity mActivity;

    /**
     * Creates a new instance.
     *
     * @param activity The Activity that owns the Window containing the View layouts.
     */
    /*package*/HomeDragListener(final HomeActivity activity) {
        super();
        mActivity = activity;
        mVibrator = (Vibrator)mActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onTransferStart(final View view) {
        HomeScreenSettings.vibrateForEvent(mActivity);
        if (!mActivity.appTrayLayer.isVisible()) {
            mActivity.cancelNudge();
            mActivity.trashcanLayer.show();
            mActivity.active = false;
            HomeActivity.hideAppTrayButtonAnimated(mActivity);
        }
        if (!mActivity.appTrayLayer.isVisible()) {
            final Info info = IconViewFactory.getInfo(view);
            // Only activities, widgets and shortcuts that report isShareable show the share layer;
            // && binds tighter than ||, so the isShareable check applies to shortcuts alone.
            if (info != null && (info instanceof ActivityInfo || info instanceof WidgetInfo
                    || info instanceof ShortcutInfo && ((ShortcutInfo)info)
                            .isShareable())) {
                mActivity.appShareLayer.show();
            }
        }
        if (mActivity.decorViewTracker.isEnabled()) {
            final String description = IconViewFactory.describe(view);
            // The item's description is inserted into the localized drag string and sent as a
            // content-changed accessibility event.
            final String output = String.format(
                    mActivity.getString(R.string.home_accessibility_item_dragged),
                    description);
            mActivity.decorViewTracker.sendEvent(
                    AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED, output);
        }
    }

    @Override
    public void onTransferEnd() {
        if (!mActivity.appTrayLayer.isVisible()) {
            if (!mActivity.active) {
                HomeScreenSettings.setActionBarVisible(true);
                mActivity.trashcanLayer.hide();
            }
            mActivity.scheduleNudge();
            mActivity.appShareLayer.hide();
        }
        // The tray button is re-enabled even when the tray was visible and nothing else was
        // undone.
        mActivity.appTrayButton.setEnabled(true);
    }
}
