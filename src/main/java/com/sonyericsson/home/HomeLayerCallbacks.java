/*
 * Receives app tray events and turns them into changes on the activity: closing the tray,
 * launching or dragging items, fading the background and switching desktop, stage and action bar
 * visibility during drags. The allowSelection flag given at construction fixes the action bar
 * visibility set on every update, hidden when true and shown when false.
 */
package com.sonyericsson.home;

import android.graphics.Rect;
import android.view.View;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.apptray.AppTrayCallbacks;
import com.sonyericsson.home.networkname.NetworkNameView;
import com.sonyericsson.xhome.R;

/**
 * Callbacks from the app tray layer.
 */
final class HomeLayerCallbacks implements AppTrayCallbacks {

    final HomeActivity mActivity;
    final boolean mAllowSelection;

    /**
     * Creates a new instance.
     *
     * @param activity The Activity that owns the Window containing the View layouts.
     * @param allowSelection When true, the action bar is hidden on update.
     */
    /*package*/HomeLayerCallbacks(final HomeActivity activity,
            final boolean allowSelection) {
        super();
        mActivity = activity;
        mAllowSelection = allowSelection;
    }

    @Override
    public void refresh() {
        HomeActivity.closeAppTrayAnimated(mActivity);
    }

    @Override
    public void open() {
        mActivity.actionDispatcher.notifyOpen();
    }

    @Override
    public void close() {
        mActivity.trashcanLayer.hideTrashcan(false);
        mActivity.appTrayButton.setVisibility(View.VISIBLE);
        HomeActivity.onAppTrayClosed(mActivity);

    }

    @Override
    public void startDrag(final Info info, final Rect initialBounds) {
        // The drag is launched with mode 3 and its starting bounds; only ActivityInfo items are
        // recorded, with 1 where DesktopCallbacks.onItemClicked passes 2.
        mActivity.actionDispatcher.launchInfo(info, 3,
                initialBounds);

        // Record statistics for activities
        if (info instanceof ActivityInfo) {
            mActivity.statistics.recordStart((ActivityInfo)info, 1);
        }
    }

    @Override
    public void addItem(final ActivityInfo info) {
        // The cases are tested in order: a visible activity is launched, a package not in the
        // installed set is marked pending, saved and announced as added, and an installed package
        // whose activity the store lacks is reported as changed. An activity that is held but not
        // visible gets no action.
        if (mActivity.appStore.isActivityVisible(info)) {
            mActivity.actionDispatcher.launch(info);
        } else if (!mActivity.appStore.getInstalledPackages().contains(info.getPackageName())) {
            mActivity.appStore.markPending(info.getPackageName());
            mActivity.appStore.saveState();
            mActivity.appStore.notifyPackageAdded(info.getPackageName());
        } else if (!mActivity.appStore.containsActivity(info)) {
            mActivity.appStore.notifyPackageChanged(info.getPackageName());
        }
    }

    @Override
    public void removeItem(final Info info) {
        HomeActivity.dispatchInfo(mActivity, info);
    }

    @Override
    public void setVisible(final boolean visible) {
        // Opacity is switched between fully opaque and fully transparent, with no partial value.
        mActivity.fadeView.setOpacity(visible ? 1.0f : 0);
    }

    @Override
    public void setDragging(boolean dragging) {
        // Any open dialog is dismissed first, then the desktop layer, stage and action bar follow
        // the dragging flag.
        if (mActivity.dialog != null) {
            mActivity.dialog.dismiss();
        }
        mActivity.desktopLayer.showLayer(dragging);
        if (mActivity.stageLayer != null) {
            HomeScreenSettings.setStageVisible(dragging);
        }
        // The action bar is left alone while the trashcan is showing.
        if (!mActivity.trashcanLayer.isShowing()) {
            HomeScreenSettings.setActionBarVisible(dragging);
        }
    }

    @Override
    public void update() {
        HomeScreenSettings.setActionBarVisible(!mAllowSelection);

        // The tray's network name view is attached only when the manager is enabled.
        if (mActivity.networkNameManager.isEnabled()) {
            mActivity.networkNameManager
                    .setView((NetworkNameView)mActivity.findViewById(R.id.apptray_network_name_view));
        }

    }

}
