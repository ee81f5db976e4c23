/*
 * Runs the home screen. onCreate connects objects shared through the application (package
 * registry, group manager, desktop layer, badge manager) to layers that this activity builds: the
 * app tray, an optional stage, and the folder, share and trash layers, all placed over one
 * transfer view that carries drags and focus. Package-level static helpers take the activity as an
 * argument and act on those layers. Results from pickers that it starts become tasks queued on
 * pendingItems, which run once the desktop is initialized; onDestroy removes any that have not run
 * yet. Across a configuration change, onRetainNonConfigurationInstance packs the icon cache,
 * statistics and layer state into a HomeState that the next onCreate reads back, and
 * configChanging stops onDestroy from destroying the objects handed over.
 */
package com.sonyericsson.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;

import com.quadania.init.ActivityInit;
import com.quadania.preferences.HomeScreenSettings;
import com.quadania.preferences.WidgetPickerDialog;
import com.quadania.preferences.AppPickerDialog;
import com.quadania.preferences.ShortcutPicker;
import com.sonyericsson.advancedwidget.framework.AdvWidgetHost;
import com.sonyericsson.effects.ScaleBounceEffect;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.IconUpdateListener;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.badge.BadgeCounter;
import com.sonyericsson.home.badge.BadgeManager;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.appshare.AppShareDialog;
import com.sonyericsson.home.layer.appshare.AppShareLayer;
import com.sonyericsson.home.layer.apptray.AppTrayCallbacks;
import com.sonyericsson.home.layer.apptray.AppTrayController;
import com.sonyericsson.home.layer.desktop.DesktopController;
import com.sonyericsson.home.layer.desktop.DesktopItemListener;
import com.sonyericsson.home.layer.folder.FolderController;
import com.sonyericsson.home.layer.folder.FolderListener;
import com.sonyericsson.home.layer.stage.StageCallback;
import com.sonyericsson.home.layer.stage.StageController;
import com.sonyericsson.home.layer.trashcan.TrashcanManager;
import com.sonyericsson.home.networkname.NetworkNameManager;
import com.sonyericsson.home.networkname.NetworkNameView;
import com.sonyericsson.home.statistics.StatisticsManager;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.home.widget.AdvWidgetManager;
import com.sonyericsson.home.widget.WidgetHost;
import com.sonyericsson.home.widget.WidgetManager;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.view.BackgroundFadeSrcXferView;
import com.sonyericsson.xhome.R;

import java.util.ArrayList;
import java.util.Iterator;

public class HomeActivity extends Activity {
    /**
     * onSaveInstanceState stores the current desktop pane under this key, and
     * onRestoreInstanceState reads it back, falling back to the desktop's default pane when the
     * key is absent.
     */
    private static final String SAVED_DESKTOP_PANE_INDEX = "desktop_pane";

    public AdvWidgetManager advWidgetHost;

    /*package*/Dialog dialog;
    /**
     * Created once for each activity instance and passed to AdvWidgetManager in onCreate.
     */
    final AdvWidgetHost widgetCallback = new WidgetPickerHost(this);

    /**
     * onResume adds it to the transfer view's tree observer and onPause removes it, so it listens
     * only while the activity is resumed.
     */
    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener;

    public WidgetHost widgetRegistry;

    /*package*/WidgetManager widgetManager;

    public DesktopController desktopLayer;
    public AppTrayController appTrayLayer;
    public TrashcanManager trashcanLayer;
    /*package*/FolderController folderLayer;
    public StageController stageLayer;
    /*package*/InfoGroupManager itemLayer;
    /*package*/BackgroundFadeSrcXferView fadeView;
    /*package*/TransferView transferView;
    public View overlayView;
    /*package*/ViewGroup desktopPlaceholder;
    public View appTrayButton;
    /*package*/View savedFocus;

    protected Animation hideAnim;
    /*package*/Animation nudgeAnim;
    /*package*/Animation switchShowAnim;

    public AppWidgetManager appWidgetManager;

    /**
     * Restored from HomeState in onCreate and written back in onRetainNonConfigurationInstance;
     * nothing else in this class changes it.
     */
    protected String pendingLayerName;
    /**
     * True when the configuration at creation time is landscape; the value goes to the application
     * through setReady.
     */
    protected boolean landscape;

    /*package*/int folderLayerIndex;

    /*package*/boolean folderOpenOnRestore;
    /*package*/InfoGroup openedGroup;

    /*pacakge*/StatisticsManager statistics;
    /*pacakge*/IconCache itemModel;
    /*pacakge*/PackageRegistry appStore;

    /**
     * Widget id whose configuration activity placeItem launched. A cancelled request-3 result that
     * carries no data falls back to this id. It is reset to 0 whenever a request-3 result arrives.
     */
    private int pendingWidgetId = 0;
    private BadgeManager badgeManager;

    /*package*/AccessibilityAnnouncer decorViewTracker;

    /*package*/boolean stopped;
    /**
     * Set in onPause and cleared in onResume; scheduleNudge posts nothing while it is true.
     */
    private boolean paused;

/*package*/boolean created;

    /*package*/NetworkNameManager networkNameManager;

    /**
     * Tasks handed to desktopLayer.runWhenInitialized by onActivityResult. They are kept here so
     * onDestroy can remove from the desktop's deferred queue any that have not run. The list is
     * cleared only in onDestroy.
     */
    ArrayList pendingItems;

    private IconViewFactory desktopPager;

    /**
     * Set when onRetainNonConfigurationInstance hands state over. onDestroy then keeps itemModel
     * and statistics alive, because the next instance reuses them.
     */
    private boolean configChanging;

    private IconUpdateListener configListener;

    private BadgeCounter badgeCounter;

    /**
     * Set only in onCreate, when a hardware keyboard is exposed. onKeyDown relies on keyCharMap
     * having been loaded whenever this is true.
     */
    private boolean hasHardKeyboard;
    private KeyCharacterMap keyCharMap;

    /**
     * Mobile country and network codes from the last configuration seen; onConfigurationChanged
     * compares new values against these.
     */
    private int mcc;
    private int mnc;

    /*package*/ DisplayMetrics displayMetrics;

    /*package*/ boolean inTouchMode;

    /*package*/ boolean active;

    /*package*/ AppShareLayer appShareLayer;
    /*package*/ LauncherActions actionDispatcher;
    /*package*/ int gridSetting;
    private AppShareDialog appShareDialog;
    /**
     * onNewIntent sets this for a MAIN intent. The next onResume reads it to force a transfer
     * cancel and to keep an open dialog, then clears it.
     */
    private boolean homeIntentPending;
    /**
     * Assigned in onCreate. It selects the orientation policy and the focus setup of the transfer
     * view, and decides whether onStart and onStop register the orientation receiver.
     */
    private boolean focusEnabled;
    /**
     * Replaced in onCreate by the user's orientation lock in normal UI mode, or by full sensor
     * rotation in other UI modes.
     */
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

    private OrientationReceiver visibilityController;

    /**
     * Reloads each layer from its data. The stage exists only when it was inflated, so it is
     * refreshed only when non-null.
     */
    static void handleStateChange(HomeActivity activity) {
        activity.appTrayLayer.reload();
        activity.desktopLayer.reload();
        activity.folderLayer.reload();
        activity.itemLayer.reload();
        if (activity.stageLayer != null) {
            activity.stageLayer.refresh();
        }
    }

    /**
     * Returns the given rect, or looks up the rect of the given position
     * on the desktop (layer 0) or the stage (layer 1).
     */
    static Rect getIconBounds(HomeActivity activity, int layer, Object location) {
        // A Rect location is returned as the same object. An Integer is treated as an item
        // position, and the layer fills a new Rect: for example, layer 0 with 4 asks the desktop
        // for item 4's bounds. Any other layer throws. Any location that is neither a Rect nor an
        // Integer fails the cast.
        if (location == null) {
            throw new IllegalArgumentException();
        }
        Rect rect;
        if (location instanceof Rect) {
            rect = (Rect) location;
        } else {
            rect = new Rect();
            switch (layer) {
                case 0:
                    activity.desktopLayer.getItemRect(((Integer) location).intValue(), rect);
                    break;
                case 1:
                    activity.stageLayer.getItemRect(((Integer) location).intValue(), rect);
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }
        return rect;
    }

    /**
     * Delegates to bindWidget, which deletes the widget when the desktop reports no space for it.
     */
    static void switchToScreen(HomeActivity activity, int appWidgetId) {
        activity.bindWidget(appWidgetId);
    }

    /**
     * Refreshes the tray's list, then passes the changed info to each layer that can show it; the
     * stage is updated only when present.
     */
    static void refreshInfo(HomeActivity activity, Info info) {
        activity.appTrayLayer.refreshList();
        activity.desktopLayer.updateInfo(info);
        activity.folderLayer.updateInfo(info);
        activity.itemLayer.updateInfo(info);
        if (activity.stageLayer != null) {
            activity.stageLayer.updateInfo(info);
        }
    }

    /**
     * Uses the same layer numbering as getIconBounds. The folder opens only if the group's icon
     * is shown on that layer.
     */
    static void openFolder(HomeActivity activity, InfoGroup group, int layer, boolean animate) {
        // The layer is recorded before the lookup, so onRetainNonConfigurationInstance can save it
        // with the open folder.
        activity.folderLayerIndex = layer;
        Rect rect = new Rect();
        boolean found;
        switch (layer) {
            case 0:
                found = activity.desktopLayer.getItemIconRect(group.getId(), rect);
                break;
            case 1:
                found = activity.stageLayer.getIconRect(group.getId(), rect);
                break;
            default:
                throw new IllegalArgumentException();
        }
        // Focus is remembered even when the icon is not found; closeFolder later restores it and
        // clears it.
        activity.savedFocus = activity.getCurrentFocus();
        if (found) {
            activity.folderLayer.openFolder(group, rect, animate);
        }
    }

    /**
     * Releases whatever backs a removed item, chosen by its runtime type. A widget's id is deleted
     * through the widget manager. An advanced widget is removed from its host. A shortcut's stored
     * data is removed only when it has a storage key. A group is dropped from the group manager.
     * Any other type is ignored.
     */
    static void dispatchInfo(HomeActivity activity, Info info) {
        if (info instanceof WidgetInfo) {
            activity.widgetManager.deleteWidget(((WidgetInfo) info).getAppWidgetId());
        } else if (info instanceof AdvWidgetInfo) {
            activity.advWidgetHost.removeWidget((AdvWidgetInfo) info);
        } else if (info instanceof ShortcutInfo) {
            String key = ((ShortcutInfo) info).getStorageKey();
            if (key != null) {
                Storage.remove(activity.getApplicationContext(), key);
            }
        } else if (info instanceof InfoGroup) {
            activity.itemLayer.removeGroup((InfoGroup) info);
        }
    }

    static void hideAppTrayButtonAnimated(HomeActivity activity) {
        activity.hideAppTrayButton(true);
    }

    static void handleButtonClick(HomeActivity activity) {
        activity.hideLayers(true);
    }

    static void closeAppTrayAnimated(HomeActivity activity) {
        activity.closeAppTray(true);
    }

    /**
     * Sets touch mode to true and returns true whatever the current state is.
     */
    static boolean updateTouchMode(HomeActivity activity) {
        activity.inTouchMode = true;
        return true;
    }

    /**
     * Plays a scale bounce on the tray button and detaches any listener from switchShowAnim.
     */
    static void onAppTrayClosed(HomeActivity activity) {
        Animation animation = ScaleBounceEffect.createScaleAnimation();
        activity.appTrayButton.startAnimation(animation);
        activity.switchShowAnim.setAnimationListener(null);
    }

    private void initAppTrayLayer(Object info) {
        // A non-null info holds tray data carried over from a previous instance. It is set
        // directly instead of loading the app list again, and the callbacks are told which case
        // applies.
        boolean home = info != null;

        ViewStub appTrayStub = (ViewStub) findViewById(R.id.app_tray_layer);

        appTrayLayer = new AppTrayController(getApplicationContext(),
                appTrayStub, transferView, appStore,
                itemModel, desktopPager, statistics, decorViewTracker,
                getActionBar());

        HomeLayerCallbacks layer = new HomeLayerCallbacks(this, home);
        appTrayLayer.setListener(layer);

        if (info != null) {
            appTrayLayer.setData(info);
        } else {
            appTrayLayer.loadApps();
        }
    }

    /**
     * Hiding the tray restarts the countdown for the button nudge.
     */
    final void closeAppTray(boolean animate) {
        appTrayLayer.hide(animate);
        scheduleNudge();
    }

    /**
     * After the folder hides, focus goes back to the view that had it when the folder opened. The
     * reference is then cleared so a later close does not refocus a stale view.
     */
    private void closeFolder(boolean removing) {
        folderLayer.hideFolder(removing);
        if (savedFocus != null) {
            savedFocus.requestFocus();
            savedFocus = null;
        }
    }

    /**
     * checkDesktopSpace decides whether the widget can be kept. When it returns false, the widget
     * id is deleted.
     */
    private void bindWidget(int appWidgetId) {
        boolean available = actionDispatcher.checkDesktopSpace(appWidgetId);
        if (!available) {
            widgetManager.deleteWidget(appWidgetId);
        }
    }

    /**
     * Starts the add-item activity with request code 0 and passes the stage cell size.
     * onActivityResult case 0 handles the picked item. If the activity cannot be found, the error
     * is only logged.
     */
    public final void launchWidgetPicker() {
        Intent intent = new Intent();
        intent.setClassName("com.sonyericsson.xhome", "com.velnenor.home.homeadd.AddWidgetActivity");
        int width = HomeScreenSettings.getStageCellWidth();
        int height = HomeScreenSettings.getStageCellHeight();
        intent.putExtra("com.velnenor.home.homeadd.HOME_CELL_WIDTH", width);
        intent.putExtra("com.velnenor.home.homeadd.HOME_CELL_HEIGHT", height);
        try {
            startActivityForResult(intent, 0);
        } catch (ActivityNotFoundException e) {
            Log.e("HomeActivity", "HomeAdd is missing", e);
        }
    }

    /**
     * Ignored while created is false (before onCreate finishes or after onDestroy) and for id 0.
     * If the widget has a configuration intent, the id is remembered and the intent is launched
     * with request code 3; otherwise the widget is bound at once.
     */
    public final void placeItem(int pendingId) {
        if (created && pendingId != 0) {
            Intent configData = widgetManager.getConfigIntent(pendingId);
            if (configData != null) {
                pendingWidgetId = pendingId;
                actionDispatcher.launchIntentOrError(configData, 3);
            } else {
                bindWidget(pendingId);
            }
        }
    }

    /**
     * Acts only when the button is visible, so repeated calls do not replay the hide animation.
     * The button is disabled so it cannot take clicks while invisible.
     */
    public final void hideAppTrayButton(boolean animate) {
        boolean visible = appTrayButton.getVisibility() == View.VISIBLE;
        if (visible) {
            if (animate) {
                appTrayButton.startAnimation(hideAnim);
            }
            appTrayButton.setVisibility(View.INVISIBLE);
            appTrayButton.setEnabled(false);
        }
    }

    /**
     * Canceles the current button nudging if there is one.
     */
    public final void cancelNudge() {
        // scheduleNudge loads nudgeAnim lazily just before its first post, so null means the
        // runnable was never posted.
        boolean changeableState = nudgeAnim != null;
        if (changeableState) {
            appTrayButton.removeCallbacks(nudgeRunnable);
        }
    }

    /**
     * Advanced widget updates are paused before the desktop hides. The stage is handed to the
     * settings helper, which may show it. Any pending nudge is cancelled and the tray button is
     * hidden.
     */
    public final void hideLayers(boolean animate) {
        advWidgetHost.pauseUpdates();
        desktopLayer.hideLayer(animate);
        if (stageLayer != null) {
            HomeScreenSettings.setStageVisibleIfAllowed(stageLayer, animate);
        }
        cancelNudge();
        hideAppTrayButton(animate);
    }

    /**
     * Posts the nudge 2150 ms later, but only while the activity is not paused and
     * appTrayLayer.getCounter() is below 3. Any earlier post is removed first, so at most one is
     * pending.
     */
    public final void scheduleNudge() {
        boolean homeAlive = !this.paused;
        if (homeAlive) {
            boolean trayVisible = appTrayLayer.getCounter() < 3;
            if (trayVisible) {
                boolean initialized = nudgeAnim != null;
                if (!initialized) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.apptray_button_nudge);
                    nudgeAnim = anim;
                }
                appTrayButton.removeCallbacks(nudgeRunnable);
                appTrayButton.postDelayed(nudgeRunnable, 2150L);
            }
        }
    }

    /**
     * Does nothing until the tray layer exists and is initialized. It acts only on an INVISIBLE
     * button, the state hideAppTrayButton leaves, so a GONE button stays hidden.
     */
    public final void showAppTrayButton(boolean animate) {
        boolean appTrayLoaded;
        appTrayLoaded = appTrayLayer != null && appTrayLayer.isInitialized();
        if (appTrayLoaded) {
            if (appTrayButton.getVisibility() == View.INVISIBLE) {
                if (animate) {
                    appTrayButton.startAnimation(switchShowAnim);
                }
                appTrayButton.setVisibility(View.VISIBLE);
                appTrayButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Hover moves while the tray is hidden and no desktop touch is active go to the wallpaper,
        // with the distance axis as height, and are reported as consumed. Every other generic
        // event takes the default path.
        boolean result = true;
        boolean isTouchOnWindow = event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE;
        if (isTouchOnWindow && !appTrayLayer.isVisible() && !desktopLayer.isTouchActive()) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            int h = (int)event.getAxisValue(MotionEvent.AXIS_DISTANCE);
            desktopLayer.sendWallpaperHover(x, y, h);
        } else {
            result = super.dispatchGenericMotionEvent(event);
        }
        return result;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;
        // Key code 2048 carries the hover position packed into its scan code
        boolean isMouseScroll = event.getKeyCode() == 2048;
        if (isMouseScroll) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !appTrayLayer.isVisible()
                    && !desktopLayer.isTouchActive()) {
                int scan = event.getScanCode();
                // Bits 12 to 23 of the scan code give x, bits 0 to 11 give y, and bits 24 to 30
                // give the height, which is doubled. For example, 0x05064032 gives x 100, y 50, h
                // 10. Key-up events with this code are also reported as consumed without being
                // forwarded.
                int x = scan >> 12 & 0xfff;
                int y = scan >> 0 & 0xfff;
                int h = scan >> 24 & 0x7f;
                h = h * 2;
                desktopLayer.sendWallpaperHover(x, y, h);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        // The settings helper sees every result first, including cancelled ones.
        HomeScreenSettings.handleActivityResult(request, result, data);
        // Successful results that carry data are dispatched by request code. Any other result is
        // acted on only for request 3.
        boolean intentInit = result == RESULT_OK && data != null;
        if (intentInit) {
            switch (request) {
            case 0:

                // The picked type selects the action. Type 1 binds the widget to the package. Type
                // 3 queues a stage folder task. Type 4 starts the picked component's shortcut
                // creation with request code 2, whose result arrives in case 2 below. Tasks that
                // need the desktop are also kept in pendingItems.
                int widgetType = data.getIntExtra("com.velnenor.home.homeadd.PICKED_TYPE", 0);
                String packageName = data.getStringExtra("com.velnenor.home.homeadd.PACKAGE_NAME");
                String className = data.getStringExtra("com.velnenor.home.homeadd.CLASS_NAME");

                switch (widgetType) {
                case 1:
                    HomeScreenSettings.bindWidgetToPackage(className, packageName);
                    break;
                case 5:
                    // Type 5 is an app picked from the applications list: its activity goes on the
                    // desktop.
                    FolderInfoTask intentRunnable = new FolderInfoTask(this, packageName, className);
                    pendingItems.add(intentRunnable);
                    desktopLayer.runWhenInitialized(intentRunnable);
                    break;
                case 3:
                    StageFolderTask folderRunnable = new StageFolderTask(this, packageName);
                    pendingItems.add(folderRunnable);
                    desktopLayer.runWhenInitialized(folderRunnable);
                    break;
                case 4:
                    Intent shortcutPicker = new Intent(Intent.ACTION_CREATE_SHORTCUT);
                    shortcutPicker.setClassName(packageName, className);
                    actionDispatcher.launchIntentOrError(shortcutPicker, 2);
                    break;
                case 2:
                    // Type 2 is an advanced widget (package, widget class).
                    StageRenameTask renameRunnable = new StageRenameTask(this, packageName, className);
                    pendingItems.add(renameRunnable);
                    desktopLayer.runWhenInitialized(renameRunnable);
                    break;
                default:
                    break;
                }
                break;

            case 1:
                // The returned intent is launched again with request code 2, so its own result is
                // handled by case 2.
                actionDispatcher.launchIntentOrError(data, 2);
                break;

            case 2:
                // All the extras go to the task, which runs once the desktop is initialized.
                Bundle payload = data.getExtras();
                ResultBundleTask runnable = new ResultBundleTask(this, payload);
                pendingItems.add(runnable);
                desktopLayer.runWhenInitialized(runnable);
                break;

            case 3:
                // Configuration finished: the placed id (0 when the extra is missing) is queued,
                // and the remembered pending id is cleared.
                int placedId = data.getIntExtra("appWidgetId", 0);
                ScreenSwitchTask placeRunnable = new ScreenSwitchTask(this, placedId);
                pendingItems.add(placeRunnable);
                desktopLayer.runWhenInitialized(placeRunnable);
                pendingWidgetId = 0;
                break;

            case 5:
                // Defaults to -1 when the result has no selected extra.
                int screen = data.getIntExtra("selected", -1);
                ScreenPageTask screenRunnable = new ScreenPageTask(this, screen);
                pendingItems.add(screenRunnable);
                desktopLayer.runWhenInitialized(screenRunnable);
                break;

            default:
                break;
            }
        } else {
            switch (request) {
            case 3:
                // Cancelled configuration. The id comes from the data when present, otherwise from
                // pendingWidgetId. For example, a configuration activity that finishes without
                // data while pendingWidgetId is 42 queues a remove task for 42.
                int pendingId = data == null ? pendingWidgetId : data.getIntExtra("appWidgetId", 0);
                pendingWidgetId = 0;
                ScreenRemoveTask screenRunnable = new ScreenRemoveTask(this, pendingId);
                pendingItems.add(screenRunnable);
                desktopLayer.runWhenInitialized(screenRunnable);
                break;

            default:
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back is handled one level at a time. The tray comes first and may consume the press
        // itself; otherwise it closes animated. Next an active drag ends, then an open folder
        // closes, and failing all of those the desktop is asked to refresh.
        boolean actionTaken;
        boolean appTrayVisible = appTrayLayer.isVisible();
        if (appTrayVisible) {
            actionTaken = appTrayLayer.consumeBackPress();
            if (!actionTaken) {
                closeAppTray(true);
            }
            return;
        }
        boolean touchActive = desktopLayer.isTouchActive();
        if (touchActive) {
            desktopLayer.endDrag();
            return;
        }
        boolean folderOpen = folderLayer.isOpen();
        if (folderOpen) {
            closeFolder(true);
        } else {
            desktopLayer.requestRefresh();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        int newMCC = config.mcc;
        int newMNC = config.mnc;
        // A change in either code notifies the registry that these two packages changed. The new
        // codes are stored so later changes compare against them.
        boolean simStateChange = newMCC != this.mcc || newMNC != this.mnc;
        if (simStateChange) {
            appStore.notifyPackageChanged("com.android.stk");
            appStore.notifyPackageChanged("com.google.android.gm");
            this.mcc = newMCC;
            this.mnc = newMNC;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays null, so on a first launch without retained state the tray loads its app list.
        Object setInfo = null;
        super.onCreate(savedInstanceState);
        HomeScreenSettings.initializeApplication(this);
        ActivityInit.attach(this);
        HomeState lastState;
        Resources res = getResources();
        Configuration cfg;

        Context appContext = getApplicationContext();
        pendingItems = new ArrayList();
        appStore = ((HomeApplication)getApplication()).getPackageRegistry();
        itemLayer = ((HomeApplication)getApplication()).getHomeLayer();
        Window window = getWindow();
        View decorView = window.getDecorView();
        decorViewTracker = new AccessibilityAnnouncer(decorView);
        HomeUpdateListener plugin = new HomeUpdateListener(this);
        decorViewTracker.setListener(plugin);

        // A HomeState retained across a configuration change supplies the icon cache and
        // statistics. Otherwise new ones are built from the application's shared objects.
        lastState = (HomeState) getLastNonConfigurationInstance();
        if (lastState != null) {
            itemModel = lastState.mInfo;
            statistics = lastState.mStatistics;
        } else {
            HomeApplication app = (HomeApplication) getApplication();
            itemModel = new IconCache(appContext,
                    appStore, itemLayer, app.getBadgeManager(),
                    app.getSimToolkit());
            statistics = new StatisticsManager(appContext, appStore);
        }

        desktopPager = new IconViewFactory(appContext, itemModel, decorViewTracker);
        focusEnabled = true;

        // With focus enabled, normal UI mode uses the user's orientation lock and other modes
        // rotate freely with the sensor.
        if (!focusEnabled) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            UiModeManager uiModeManager = (UiModeManager)getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_NORMAL) {
                orientation = HomeScreenSettings.getOrientationLock(this);
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            }
        }

        setRequestedOrientation(orientation);
        visibilityController = new OrientationReceiver(this);
        // The soft keyboard is always hidden on entry, and the window pans rather than resizes.
        int mode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
        window.setSoftInputMode(mode);
        cfg = res.getConfiguration();
        landscape = cfg.orientation == Configuration.ORIENTATION_LANDSCAPE;
        HomeApplication app = (HomeApplication) getApplication();
        app.setReady(landscape);
        HomeScreenSettings.initialize(getApplication(), this);
        HomeScreenSettings.isDefaultIntentSet();
        LayoutInflater inflater = LayoutInflater.from(this);
        int layout = R.layout.main;
        View rootView = inflater.inflate(layout, null);
        setContentView(rootView);
        displayMetrics = res.getDisplayMetrics();
        desktopPlaceholder = (ViewGroup) findViewById(R.id.desktop_fullscreen_placeholder);
        fadeView = (BackgroundFadeSrcXferView) findViewById(R.id.fade);
        WallpaperUpdater.updateWallpaper(getWindowManager().getDefaultDisplay(), getApplicationContext());
        transferView = (TransferView) findViewById(R.id.transfer_layer);

        TransferView transfer = transferView;
        HomeDragListener dragListener = new HomeDragListener(this);
        transfer.setTransferListener(dragListener);
        // The focusable branch lets the transfer view reset its focusability and routes focus keys
        // to HomeKeyHandler.
        if (!focusEnabled) {
            transfer.setFocusable(false);
            transfer.setDescendantFocusability(393216);
        } else {
            transfer.setFocusable(true);
            transfer.setResetFocusability(true);
            transfer.setFocusHandler(new HomeKeyHandler(this));
        }

        hideAnim = AnimationUtils.loadAnimation(this, R.anim.switch_button_hide);
        switchShowAnim = AnimationUtils.loadAnimation(this, R.anim.switch_button_show);
        networkNameManager = new NetworkNameManager(getApplicationContext());
        boolean connectivityEnabled = networkNameManager.isEnabled();
        if (connectivityEnabled) {
            NetworkNameView networkNameView = (NetworkNameView) findViewById(R.id.desktop_network_name_view);
            networkNameManager.setView(networkNameView);
        }
        Interpolator interpolator = new DecelerateInterpolator();
        hideAnim.setInterpolator(interpolator);
        // Unhandled typed keys start a global search.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_GLOBAL);
        View apptrayButton = findViewById(R.id.apptray_button);
        HomeScreenSettings.applyDockMargin(apptrayButton);
        this.appTrayButton = apptrayButton;
        View.OnClickListener buttonListener = new HomeClickListener(this);
        appTrayButton.setOnClickListener(buttonListener);
        // The tray button takes initial focus.
        appTrayButton.requestFocus();

        actionDispatcher = new LauncherActions(new FolderCallbacks(this));

        touchModeListener = new TouchModeListener(this);

        InfoGroupManager infoManager = itemLayer;
        HomeInfoListener pendingUpdate = new HomeInfoListener(this);
        infoManager.setListener(pendingUpdate);
        // The shared group manager receives this activity's listener and icon cache.
        infoManager.attachActivity(this, itemModel);
        AppWidgetManager wm = AppWidgetManager.getInstance(appContext);
        appWidgetManager = wm;
        WidgetHost wr = new WidgetHost(appContext);
        widgetRegistry = wr;
        widgetManager = new WidgetManager(appContext, wm, wr);
        advWidgetHost = new AdvWidgetManager(this, widgetCallback);
        DisplayMetrics mInfo = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mInfo);
        desktopLayer = ((HomeApplication)getApplication()).getDesktopLayer();
        View masterLayerView = findViewById(R.id.desktop_master_layer);
        // The desktop layer comes from the application and is attached here with this activity's
        // views, its widget managers and the density of the default display. onDestroy detaches it
        // rather than destroying it.
        desktopLayer.attachActivity(this, masterLayerView, transferView, itemModel, desktopPager, widgetManager, advWidgetHost, decorViewTracker, mInfo.density);
        desktopLayer.setDesktopListener(new DesktopCallbacks(this));
        PendingUpdateRunnable normalizeCount = new PendingUpdateRunnable(this);
        desktopLayer.runWhenVisible(normalizeCount);
        // Both layer setups need desktopPager and transferView, which are created above. Each
        // receives its retained data when available.
        initStageLayer(lastState != null ? lastState.mExtra : null);
        initAppTrayLayer(lastState != null ? lastState.mPayload : setInfo);

        HomeFolderListener listener = new HomeFolderListener(this);
        View folderLayerView = findViewById(R.id.folder_layer);
        this.folderLayer = new FolderController(getApplicationContext(), folderLayerView, transferView,
                desktopPager, itemLayer, itemModel, decorViewTracker);
        this.folderLayer.setTitle(listener);
        // The folder layer receives hover events that the transfer view intercepts.
        transferView.setOnInterceptHoverListener(this.folderLayer);
        View shareStub = findViewById(R.id.app_share_layer);
        View rootContent = findViewById(R.id.master_layer);
        appShareLayer = new AppShareLayer(this, shareStub, decorViewTracker);
        appShareLayer.setListener(new FullscreenController(this, rootContent));
        View trashcanStub = findViewById(R.id.trashcan_layer);
        trashcanLayer = new TrashcanManager(getApplicationContext(), trashcanStub, decorViewTracker);
        trashcanLayer.setCallback(new TrashListener(this));

        // If the tray was visible, the other layers are hidden without animation, the tray's saved
        // mMode value is restored as its position, and edit mode is re-entered when mIsDragging
        // was saved.
        if (lastState != null) {
            boolean last = lastState.mIsWaiting;
            if (last) {
                boolean notDragging = lastState.mIsDragging;
                hideLayers(false);
                appTrayLayer.setPosition(lastState.mMode);
                if (notDragging) {
                    appTrayLayer.enterEditMode();
                }
            }
            // The desktop's pane scale is restored only when a touch was active at save time.
            boolean locked = lastState.mIsLocked;
            if (locked) {
                float scale = lastState.mScale;
                desktopLayer.setScale(scale);
            }
            pendingLayerName = lastState.mName;
            folderLayerIndex = lastState.mIndex;
            openedGroup = lastState.mGroup;
            folderOpenOnRestore = lastState.mIsChanged;
        }

        // Listeners added here are removed in onDestroy: badgeCounter from the badge manager, and
        // configListener from the icon cache.
        BadgeManager manager = ((HomeApplication) getApplication()).getBadgeManager();
        badgeManager = manager;
        BadgeTextListener old = new BadgeTextListener(this);
        badgeCounter = old;
        manager.addListener(old);
        StkLaunchListener updater = new StkLaunchListener(this);
        configListener = updater;
        itemModel.addListener(updater);

        // The key map is loaded only with an exposed hardware keyboard, which is the case
        // onKeyDown checks through hasHardKeyboard.
        boolean keyboardOpen;
        keyboardOpen = res.getConfiguration().hardKeyboardHidden == Configuration
                .HARDKEYBOARDHIDDEN_NO;
        if (keyboardOpen) {
            hasHardKeyboard = true;
            keyCharMap = KeyCharacterMap.load(3);
        }
        // Baseline codes for the comparison in onConfigurationChanged.
        cfg = res.getConfiguration();
        mcc = cfg.mcc;
        mnc = cfg.mnc;
        // Set last, so placeItem ignores calls made while setup is still running.
        created = true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Returns null for ids not listed. Case 5 keeps the share dialog so onPrepareDialog and
        // onDestroy can reach it.
        Dialog dialog = null;
        switch (id) {
        case 5:
            appShareDialog = new AppShareDialog(this);
            DialogTrackListener pendingUpdate = new DialogTrackListener(this);
            appShareDialog.setListener(pendingUpdate);
            dialog = appShareDialog.createDialog();
            break;
        case 30:
            dialog = new WidgetPickerDialog(this).createDialog();
            break;
        case 31:
            dialog = new AppPickerDialog(this).createDialog();
            break;
        case 32:
            dialog = new ShortcutPicker(this).createDialog();
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        int layout = R.menu.apptray_actionbar_menu;
        inflater.inflate(layout, menu);
        // The tray adds its entries to the inflated menu, and then the settings helper adjusts the
        // menu.
        appTrayLayer.populateMenu(menu);
        HomeScreenSettings.setOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
        active = false;

        trashcanLayer.finishDrop();
        appTrayButton.setOnClickListener((View.OnClickListener) null);

        // Queued tasks that have not run are removed from the desktop's deferred queue, because
        // the shared desktop layer outlives this activity.
        ArrayList pending = pendingItems;
        Iterator i = pending.iterator();
        while (i.hasNext()) {
            Runnable next = (Runnable) i.next();
            desktopLayer.removeDeferredRunnable(next);
        }
        pending.clear();
        desktopLayer.setDesktopListener((DesktopItemListener) null);
        appTrayLayer.setListener((AppTrayCallbacks) null);
        folderLayer.setTitle((FolderListener) null);
        widgetManager.stop();
        if (stageLayer != null) {
            stageLayer.setStageListener((StageCallback) null);
            stageLayer.onDestroy();
        }
        if (nudgeAnim != null) {
            nudgeAnim.cancel();
        }
        advWidgetHost.destroyAll();
        // Only detached, since the application owns the desktop layer.
        desktopLayer.detachActivity(this);
        appTrayLayer.destroy();
        appShareLayer.destroy();
        if (appShareDialog != null) {
            appShareDialog.destroy();
            appShareDialog = null;
        }
        itemLayer.detachActivity(this);

        folderLayer.release();
        itemModel.removeListener(configListener);
        configListener = null;
        // During a configuration hand-over, the cache and statistics are passed on to the next
        // instance and must not be destroyed.
        if (!configChanging) {
            itemModel.destroy();
            itemModel = null;
            statistics.destroy();
            statistics = null;
        }
        badgeManager.removeListener(badgeCounter);
        decorViewTracker.release();
        transferView.cancelTransfer();
        transferView.setFocusHandler(null);
        transferView.setTransferListener(null);
        transferView.removeAllViews();
        appTrayLayer = null;
        appShareLayer = null;
        trashcanLayer = null;
        stageLayer = null;
        folderLayer = null;
        widgetManager = null;
        advWidgetHost = null;
        itemLayer = null;
        badgeManager = null;
        networkNameManager = null;
        decorViewTracker = null;
        transferView = null;
        overlayView = null;
        fadeView = null;
        desktopPlaceholder = null;
        appTrayButton = null;
        actionDispatcher = null;
        // Cleared so a late placeItem call is ignored.
        created = false;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int code, KeyEvent event) {
        boolean consume;
        consume = true;
        // With a hardware keyboard, a printing key clicks the smart slider when one is found. Menu
        // key presses are tracked only when the long-press preference is above 0, which lets
        // onKeyLongPress fire; Menu key down is consumed either way.
        View slider = desktopLayer.findSmartSlider();
        boolean typeable = hasHardKeyboard && keyCharMap.isPrintingKey(code);
        if (typeable && slider != null) {
            slider.performClick();
        } else if (code == KeyEvent.KEYCODE_MENU) {
            if (HomeScreenSettings.getIntPreference("menuButtonLongPressAction") > 0) {
                event.startTracking();
            }
        } else {
            consume = super.onKeyDown(code, event);
        }
        return consume;
    }

    @Override
    public boolean onKeyLongPress(int code, KeyEvent event) {
        // The settings helper handles the long press only if the default handling did not consume
        // it.
        boolean consume = super.onKeyLongPress(code, event);
        if (!consume) {
            consume = HomeScreenSettings.handleMenuKey(consume, code);
        }
        return consume;
    }

    @Override
    public boolean onKeyUp(int code, KeyEvent event) {
        // Key ups not consumed by default handling go to the settings helper.
        boolean consume = super.onKeyUp(code, event);
        if (!consume) {
            consume = HomeScreenSettings.handleKeyUp(consume, code, event);
        }
        return consume;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The settings helper sees every new intent before the HOME handling below.
        HomeScreenSettings.handleLauncherIntent(intent);
        String action = intent.getAction();
        boolean isMainIntent = Intent.ACTION_MAIN.equals(action);
        if (isMainIntent) {
            boolean animate;
            Window window;
            View decorView;
            InputMethodManager inputMgr;
            // HOME intent received

            int flags = intent.getFlags();
            // A HOME intent that brings the activity back to the front closes things without
            // animation. A HOME press while it is already in front animates.
            boolean broughtToFront = (flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) ==
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
            if (broughtToFront) {
                animate = false;
            } else {
                animate = true;
            }
            desktopLayer.hideActionBar();
            transferView.cancelTransfer();
            boolean hasPendingWidget = advWidgetHost.hasPending();
            if (hasPendingWidget) {
                advWidgetHost.clearPending();
            }
            desktopLayer.requestRefresh();
            // Only one thing is closed per HOME press: an open dialog, else an active drag, else
            // an initialized visible tray, else an open folder. If none applies, the settings
            // helper's home action runs, but only when animating.
            if (dialog != null) {
                dialog.cancel();
            } else {
                boolean touchActive = desktopLayer.isTouchActive();
                if (touchActive) {
                    desktopLayer.endDrag();
                } else {
                    boolean appTrayVisible = appTrayLayer.isVisible();
                    if (appTrayVisible && appTrayLayer.isInitialized()) {
                        closeAppTray(animate);
                    } else {
                        boolean folderOpen = folderLayer.isOpen();
                        if (folderOpen) {
                            closeFolder(animate);
                        } else if (animate) {
                            HomeScreenSettings.onHomeButton();
                        }
                    }
                }
            }
            // Folder dragging is turned off on every HOME intent.
            folderLayer.setDragEnabled(false);
            window = getWindow();
            // peekDecorView does not create the decor. The soft keyboard is hidden only when the
            // window has a token.
            decorView = window.peekDecorView();
            if (decorView != null) {
                IBinder token = decorView.getWindowToken();
                if (token != null) {
                    String key = Context.INPUT_METHOD_SERVICE;
                    inputMgr = (InputMethodManager) getSystemService(key);
                    inputMgr.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                }
            }
            // Tells the next onResume that a HOME intent arrived.
            homeIntentPending = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int sort = item.getItemId();
        // The tray gets the first chance at a menu item, and the default handling runs only if the
        // tray does not consume it.
        boolean consume = appTrayLayer.onMenuItemSelected(sort);
        if (!consume) {
            consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    @Override
    protected void onPause() {
        super.onPause();
        appTrayLayer.pause();
        desktopLayer.onPaneDragBegin();
        appShareLayer.pause();
        FolderController.noop();
        networkNameManager.unregisterReceiver();
        // While the desktop is not initialized and a stage exists that is not awaiting a folder
        // name, any transfer in progress is cancelled.
        if (!desktopLayer.isInitialized() && stageLayer != null && !stageLayer.isAwaitingFolderName()) {
            transferView.cancelTransfer();
        }
        transferView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        cancelNudge();
        // Blocks scheduleNudge until onResume clears it.
        paused = true;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        switch (id) {
        case 5:
            // Relies on onCreateDialog having created appShareDialog for id 5.
            appShareDialog.prepareDialog(dialog, args);
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        appTrayLayer.updateSortState();
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle in) {
        super.onRestoreInstanceState(in);
        // Pane saved by onSaveInstanceState, or the desktop's default pane; it is applied without
        // animation.
        int defaultIndex = desktopLayer.getDefaultPaneIndex();
        int paneIndex = in.getInt(SAVED_DESKTOP_PANE_INDEX, defaultIndex);
        desktopLayer.setCurrentPane(paneIndex, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        HomeScreenSettings.applyPendingUpdates();
        networkNameManager.registerReceiver();
        // Same condition as in onPause. A pending HOME intent also forces a cancel.
        boolean waiting = !desktopLayer.isInitialized() && stageLayer != null && !stageLayer
                .isAwaitingFolderName();
        if (waiting || homeIntentPending) {
            transferView.cancelTransfer();
        }
        boolean visible = appTrayLayer.isVisible();
        // The nudge is rescheduled only when neither the tray nor a desktop touch is active.
        if (!visible && !desktopLayer.isTouchActive()) {
            scheduleNudge();
        }
        appTrayLayer.resume();
        inTouchMode = transferView.isInTouchMode();
        transferView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);
        // An open dialog is dismissed on return when stopped is set and no HOME intent is pending.
        if (dialog != null && stopped && !homeIntentPending) {
            dialog.dismiss();
        }
        desktopLayer.onPaneDragEnd();
        // Cleared here so only the first resume after a HOME intent sees it.
        homeIntentPending = false;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        int features = getChangingConfigurations();
        HomeState outState = null;
        // A locale change or an uninitialized tray returns null. configChanging then stays false,
        // onDestroy destroys the cache and statistics, and the next onCreate builds new ones.
        boolean localeChange = (features & ActivityInfo.CONFIG_LOCALE) != 0;
        if (!localeChange && appTrayLayer.isInitialized()) {
            configChanging = true;
            outState = new HomeState();
            // Callbacks are cleared and the view factory is released before the cache and
            // statistics move to the next instance.
            itemModel.clearCallbacks();

            desktopPager.release();
            outState.mStatistics = statistics;
            outState.mInfo = itemModel;
            if (stageLayer != null) {
                outState.mExtra = stageLayer.getItems();
            }

            outState.mPayload = appTrayLayer.getApps();
            outState.mIsWaiting = appTrayLayer.isVisible();
            // Tray position and edit state are saved only while the tray is visible, matching the
            // restore in onCreate.
            if (outState.mIsWaiting) {
                outState.mMode = appTrayLayer.getItemCount();
                outState.mIsDragging = appTrayLayer.isEditing();
            }
            boolean touched = desktopLayer.isTouchActive();
            if (touched) {
                outState.mIsLocked = true;
                outState.mScale = desktopLayer.getPaneScale();
            }
            // For an open folder, its group, the layer index used by openFolder and the folder
            // layer's visibility are saved. onCreate restores the visibility into
            // folderOpenOnRestore.
            outState.mIsOpen = folderLayer.isOpen();
            if (outState.mIsOpen) {
                outState.mGroup = folderLayer.getGroup();
                outState.mIndex = folderLayerIndex;
                outState.mIsChanged = folderLayer.isVisible();
            }
            outState.mName = pendingLayerName;
        }
        return outState;
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Called before the current pane is saved.
        HomeScreenSettings.toggleStageIfPending();
        int index = desktopLayer.getCurrentPane();
        out.putInt(SAVED_DESKTOP_PANE_INDEX, index);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with the unregistration in onStop under the same focusEnabled
        // check.
        if (focusEnabled) {
            visibilityController.register();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (focusEnabled) {
            visibilityController.unregister();
        }
        // Pending accessibility work is cancelled whenever the activity stops.
        decorViewTracker.cancelPending();
    }

    private void initStageLayer(Object objectIn) {
        ViewStub stageStub = (ViewStub) findViewById(R.id.stage_layer);
        // The stage size is stored in gridSetting even when the stage is not inflated. When it is
        // not inflated, stageLayer stays null, which is why the other methods check it.
        int stageLayout = HomeScreenSettings.getStageLayoutSize();
        gridSetting = stageLayout;
        boolean stageInflated = HomeScreenSettings.inflateStageIfEnabled(stageStub);
        if (stageInflated) {
            stageLayer = new StageController(this.getApplicationContext(), stageStub,
                    transferView, appStore, itemModel,
                    desktopPager, itemLayer, decorViewTracker);
            stageLayer.setStageListener(new StageListener(this));
            // Retained items from a configuration change are loaded directly; otherwise the stage
            // reads its storage.
            if (objectIn != null) {
                stageLayer.loadItems(objectIn);
            } else {
                stageLayer.loadFromStorage();
            }
            desktopLayer.requestFocus();
        }
    }

    /**
     * Created with the activity. scheduleNudge posts it on the tray button and cancelNudge removes
     * it.
     */
    Runnable nudgeRunnable = new AnimationStartTask(this);

}
