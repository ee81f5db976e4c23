/*
 * Receives desktop events and routes them to fields of the owning HomeActivity and to static
 * HomeScreenSettings calls. Transform callbacks run as a sequence. onTransformActivated hides the
 * network name and bars and pauses widget updates, and onTransformAnimationsStarted attaches the
 * two reused offset animations. onTransformProgress then moves both animations by gridSetting
 * times progress, and onTransformDeactivated and onTransformAnimationsStopped show the bars again
 * and clear the animations. Every desk bar step runs only when the activity has an overlay view.
 * Item clicks launch through the activity's action dispatcher and record a start in statistics.
 */
package com.sonyericsson.home;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.effects.OffsetAnimation;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.desktop.DesktopItemListener;
import com.sonyericsson.home.layer.desktop.StatusListener;
import com.sonyericsson.util.RectPool;

/**
 * Callbacks from the Desktop.
 */
final class DesktopCallbacks implements DesktopItemListener {

    /**
     * Both animations are created once and reused, so onTransformAnimationsStarted can tell by identity
     * whether one is already set and avoid restarting it.
     */
    private OffsetAnimation iconAnimation;
    private OffsetAnimation labelAnimation;

    final HomeActivity mActivity;

    /**
     * Creates a new instance.
     *
     * @param activity The Activity that owns the Window containing the View layouts.
     */
    /*package*/DesktopCallbacks(final HomeActivity activity) {
        super();
        mActivity = activity;
        iconAnimation = new OffsetAnimation();
        labelAnimation = new OffsetAnimation();
    }

    @Override
    public void onTransformAnimationsStopped() {
        // The desk bar animation is cleared only when overlayView exists, matching where it was
        // started; the app tray animation is cleared in every case.
        if (mActivity.overlayView != null) {
            HomeScreenSettings.clearDeskAnimation();
        }
        HomeScreenSettings.clearAppTrayAnimation();
    }

    @Override
    public void onItemChanged(final Info item) {
        HomeActivity.dispatchInfo(mActivity, item);
    }

    @Override
    public void onItemClicked(final Info item, final int screen) {
        // The launch happens first, with 0 as the mode and the screen boxed as the extra argument;
        // afterwards a start is recorded only for ActivityInfo and ShortcutInfo items, and any
        // other Info type is launched without statistics.
        mActivity.actionDispatcher.launchInfo(item, 0,
                Integer.valueOf(screen));
        if (item instanceof ActivityInfo) {
            mActivity.statistics.recordStart((ActivityInfo)item, 2);
        } else if (item instanceof ShortcutInfo) {
            // A shortcut is counted only when its package, intent, component and class name are
            // all non-null; the record pairs the shortcut's package with the component's class
            // name, so it lands in the same statistics entry type as a direct activity click.
            String packageName = ((ShortcutInfo)item).getPackageName();
            if (packageName != null) {
                Intent intent = ((ShortcutInfo)item).getIntent();
                if (intent != null) {
                    ComponentName component = intent.getComponent();
                    if (component != null) {
                        String className = component.getClassName();
                        if (className != null) {
                            ActivityInfo info = new ActivityInfo(packageName,
                                    className);
                            mActivity.statistics.recordStart(info, 2);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLayoutCompleted() {
        // Reopens the group that was open before layout at the stored folderLayerIndex, passing
        // false as the last argument where FolderCallbacks.openFolder passes true.
        if (mActivity.openedGroup != null) {
            HomeActivity.openFolder(mActivity, mActivity.openedGroup,
                    mActivity.folderLayerIndex, false);
            // When the folder was open on restore, drag is re-enabled and the folder that was just
            // reopened is closed again right away.
            if (mActivity.folderOpenOnRestore) {
                mActivity.folderLayer.setDragEnabled(true);
                mActivity.folderLayer.closeFolder();
            }
        }
    }

    @Override
    public void onTransformProgress(final float progress) {
        float transX = 0;
        float transY = 0;

        // Movement is along one axis only, X in landscape and Y in portrait; for example
        // gridSetting 100 and progress 0.25 give 25 on that axis and 0 on the other.
        if (mActivity.landscape) {
            transX = mActivity.gridSetting * progress;
        } else {
            transY = mActivity.gridSetting * progress;
        }
        // Both animations get the same offset; whether the pane actually moves is decided inside
        // scrollPaneIfAllowed.
        HomeScreenSettings.scrollPaneIfAllowed(iconAnimation, transX, transY);
        HomeScreenSettings.scrollPaneIfAllowed(labelAnimation, transX, transY);
    }

    @Override
    public void onWallpaperTap() {
        HomeScreenSettings.onActionBarShortPress();
    }

    @Override
    public void onWallpaperLongPress() {
        HomeScreenSettings.showMenuDialog();
        HomeScreenSettings.vibrateForEvent(mActivity);
    }

    @Override
    public void onDismiss() {
        HomeScreenSettings.showWidgetPicker(mActivity);
    }

    /** {@inheritDoc} */
    @Override
    public void waitForStatus(final StatusListener statusListener) {
        // The forwarder maps the dialog's cancel to statusListener.onReady and a chosen name to
        // statusListener.onMessage(name).
        mActivity.actionDispatcher.showCreateFolderDialog(new DesktopActionForwarder(
                this, statusListener));
    }

    /** {@inheritDoc} */
    @Override
    public void onHidden(final boolean widgetMenuMode) {
        // Widget views are paused and detached for the drag, and onShown resumes the host.
        mActivity.advWidgetHost.pauseAllWidgets();
        mActivity.advWidgetHost.detachViews();
        // The rect is borrowed from the pool and recycled right after setOriginRect, so it must
        // not be used past the recycle call.
        Rect startPosition = RectPool.obtain();
        mActivity.appTrayButton.getGlobalVisibleRect(startPosition);
        // The origin is the tray button's on-screen bounds shifted up by 60 pixels.
        startPosition.offset(0, -60);
        mActivity.appTrayLayer
                .setOriginRect(startPosition);
        RectPool.recycle(startPosition);

        HomeScreenSettings.resetAppTrayPane(mActivity.appTrayLayer);
        mActivity.appTrayLayer.show(widgetMenuMode);

    }

    /** {@inheritDoc} */
    @Override
    public void onShown() {
        // Reverses onHidden by resuming the widget host paused there, and re-enables the tray
        // button.
        mActivity.advWidgetHost.resume();
        mActivity.appTrayButton.setEnabled(true);
    }

    @Override
    public void onTransformActivated() {
        mActivity.networkNameManager.hide();
        mActivity.advWidgetHost.pauseUpdates();
        if (mActivity.overlayView != null) {
            HomeScreenSettings.hideDeskBar();
        }
        HomeScreenSettings.hideAppTrayBar();
        mActivity.desktopLayer.hideActionBar();
    }

    @Override
    public void onTransformDeactivated() {
        mActivity.networkNameManager.show();
        if (mActivity.overlayView != null) {
            HomeScreenSettings.showDeskBar();
        }
        HomeScreenSettings.showAppTrayBar();
    }

    @Override
    public void onTransformAnimationsStarted() {
        if (mActivity.overlayView != null) {
            // The desk bar animation is started only when the overlay isn't already running
            // iconAnimation, so repeated start callbacks don't restart it mid-way.
            if (mActivity.overlayView.getAnimation() != iconAnimation) {
                HomeScreenSettings.animateDeskBar(iconAnimation);
            }
        }

        HomeScreenSettings.updateStageState();

        // The same identity check keeps labelAnimation from being restarted on the tray button.
        if (mActivity.appTrayButton.getAnimation() != labelAnimation) {
            HomeScreenSettings.animateStageBar(labelAnimation);
        }
    }
}
