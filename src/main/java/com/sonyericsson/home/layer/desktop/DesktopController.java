/*
 * Runs the home-screen desktop layer. It holds the grid and pane configuration and the desktop
 * model, and it keeps view references that are wired up in attachActivity and dropped in
 * detachActivity. Shortcuts, activities, app widgets and advanced widgets are placed by finding a
 * free cell rectangle in the model; the desktop is then written to storage and the pane adapter is
 * notified. Work is gated in two stages: runWhenInitialized queues runnables while initState is
 * UNINITIALIZED, and runWhenVisible holds runnables until runDeferredTasks finds the widget load
 * queue empty. Wallpaper window commands go to a static worker thread, and most view-touching
 * methods need an attached activity.
 */
package com.sonyericsson.home.layer.desktop;

import android.app.Activity;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.effects.ScaleBounceEffect;
import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.grid.CellRect;
import com.sonyericsson.grid.GridSize;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.PackageListener;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.layer.HintInfo;
import com.sonyericsson.home.layer.HintView;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.InfoGroupListener;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.layer.PaneAnimationProvider;
import com.sonyericsson.home.layer.PaneIndicator;
import com.sonyericsson.home.transfer.TransferSource;
import com.sonyericsson.home.transfer.TransferStarter;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.home.widget.AdvWidgetManager;
import com.sonyericsson.home.widget.WidgetFilter;
import com.sonyericsson.home.widget.WidgetHost;
import com.sonyericsson.home.widget.WidgetManager;
import com.sonyericsson.paneview.InterceptingPaneView;
import com.sonyericsson.paneview.PaneAnimationCallback;
import com.sonyericsson.paneview.PaneClickListener;
import com.sonyericsson.paneview.PaneScrollCallback;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.paneview.PaneViewCallback;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.RunnableQueue;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.view.ButtonMenu;
import com.sonyericsson.xhome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DesktopController implements WidgetFilter {
    /**
     * Rows and columns come from HomeScreenSettings, in the constructor and again on every attach.
     * They size the CellGrid and the whole-pane rectangle checked by placeDefaultItem.
     */
    public GridSize displayConfig;

    DesktopAdapter paneAdapter;

    InfoGroupManager layerManager;

    DesktopRect lastRect;

    private DesktopItem restoredItem;

    /**
     * Only the UNINITIALIZED value makes runWhenInitialized queue its tasks; any other state runs
     * them at once. detachActivity moves INITIALIZED back to MODEL_INITIALIZED, so addInfo refuses
     * to place items until the controller is initialized again.
     */
    InitState initState = InitState.UNINITIALIZED;

    /**
     * Tasks from runWhenInitialized wait here while the state is UNINITIALIZED.
     * clearPendingRunnables sets this to null, and after that removeDeferredRunnable skips it.
     */
    LinkedList pendingRunnables = new LinkedList();

    Handler uiHandler = new Handler();

    /**
     * Holds the widget and advanced widget load tasks from loadWidgets. runDeferredTasks does
     * nothing while this queue still has entries.
     */
    final RunnableQueue taskQueue = new RunnableQueue();

    /**
     * Tasks from runWhenVisible are kept here in insertion order until runDeferredTasks flushes
     * them.
     */
    private final LinkedList deferredRunnables = new LinkedList();

    /**
     * The AdapterSetupTask queued by attachActivity. It is kept so that detachActivity can take it
     * out of pendingRunnables if it never ran.
     */
    private Runnable pendingCallback;

    /**
     * Once true, runWhenVisible runs its tasks at once instead of queueing them. detachActivity
     * resets it so the next attach queues again.
     */
    private boolean deferredFlushed = false;

    private InterceptingRelativeLayout masterLayer;

    public DesktopModelManager desktopModel;

    protected DesktopItem savedItem;

    AccessibilityAnnouncer accessibilityManager;

    ViewGroup desktopLayer;

    PaneAnimationProvider rendererFactory;

    IconCache shortcutStore;

    /**
     * Created in the constructor with its own WidgetHost and used by reloadWidget to allocate
     * widgets. widgetManager below is the one passed to attachActivity.
     */
    WidgetManager widgetLoader;

    /**
     * Set only while an activity is attached and null otherwise, which is why setWidgetHostEnabled
     * checks it for null.
     */
    WidgetManager widgetManager;

    AppWidgetManager appWidgetManager;

    AppWidgetHost appWidgetHost;

    AdvWidgetManager advWidgetManager;

    private TransformController touchHandler;

    public int paneCount;

    DesktopItem pendingItem;

    /**
     * Records the last pane given to setCurrentPane, whether the move was animated or not.
     */
    int paneIndex;

    final Context context;

    private Activity activity;

    InterceptingPaneView paneView;

    boolean initialized;

    PaneIndicator paneIndicator;

    final HintInfo layerHost;

    final PackageRegistry internalStore;

    final WallpaperManager wallpaperManager;

    private ImageButton addButton;

    private ButtonMenu personalizeMenu;

    Runnable hideRunnable;

    private Animation actionBarFadeIn;

    private Animation actionBarFadeOut;

    private Animation showAnimation;

    private Animation hideAnimation;

    View actionBar;

    HintView leftNudgeHint;

    HintView rightNudgeHint;

    /**
     * Pixel widths of the edge zones used by showPaneSwitchNudge; each zone spans its margin plus
     * nudgeOffset. All three are read from dimension resources in attachActivity.
     */
    int leftNudgeMargin;

    int rightNudgeMargin;

    int nudgeOffset;

    Animation nudgeShowAnimation;

    boolean layoutEnabled = true;

    public CellGrid cellGrid;

    private int gridWidth;

    private int gridHeight;

    View contentView;

    DesktopResizeController resizeController;

    /**
     * These listener objects all hold this controller and are created with it. attachActivity
     * registers them on the pane view, the layer manager and the package registry, and
     * detachActivity removes the view and layer ones.
     */
    InfoGroupListener layerListener = new DesktopDataListener(this);

    SyncHelper.Syncable syncListener = new InfoSyncCallback(this);

    private final PackageListener storageListener = new PackageChangeListener(this);

    private final AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    private final AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(
            this);

    private final TransferTarget transferListener = new DesktopDragHandler(this);

    TransferSource transferTarget;

    final TransferStarter transferCallback = new DropCallback(this);

    PaneScrollCallback paneListener = new WallpaperOffsetListener(this);

    private PaneAnimationCallback interactionListener = new PaneChangeListener(this);

    PaneViewCallback itemViewListener = new WidgetPageListener(this);

    private PaneClickListener touchListener = new WallpaperTouchListener(this);

    /**
     * Read from integer resources in attachActivity.
     */
    int minPaneSwitchDuration;

    int firstPaneSwitchWait;

    /**
     * Needs an attached activity, because paneView is null before attach and after detach.
     */
    public final int getCurrentPane() {
        return paneView.getCurrentIndex();
    }

    /**
     * Both hints are hidden and their show animation is cleared. showPaneSwitchNudge starts that
     * animation only when a hint is not VISIBLE, so the next nudge replays it from the start.
     */
    static void hideNudgeHints(DesktopController controller) {
        controller.leftNudgeHint.setVisibility(View.GONE);
        controller.leftNudgeHint.clearAnimation();
        controller.rightNudgeHint.setVisibility(View.GONE);
        controller.rightNudgeHint.clearAnimation();
    }

    static void postWidgetUpdate(DesktopController controller, WidgetInfo info) {
        // The widget task runs on the UI handler one second later.
        controller.uiHandler.postDelayed(new DelayedWidgetTask(controller, info), 1000L);
    }

    static void listenForLayout(DesktopController controller, PaneView view) {
        view.setOnLayoutListener(new PaneLayoutListener(controller, view));
    }

    static void sendWallpaperCommand(DesktopController controller, String action, int event, int x) {
        // The wallpaper command is sent with a y coordinate of 0.
        controller.sendWindowCommand(action, event, x, 0);
    }

    /**
     * Each WidgetInfo or AdvWidgetInfo gets its own load task on taskQueue, and other infos are
     * ignored. If any task was queued, the deferred runnables stay held until a later
     * runDeferredTasks call finds the queue empty.
     */
    static void loadWidgets(DesktopController controller, Collection infos) {
        boolean queued = false;
        for (Info info : (Collection<Info>)infos) {
            if (info instanceof WidgetInfo) {
                controller.taskQueue.add(new WidgetLoadTask(controller, info));
                queued = true;
            } else if (info instanceof AdvWidgetInfo) {
                controller.taskQueue.add(new AdvWidgetLoadTask(controller, info));
                queued = true;
            }
        }
        // Nothing to load, so the deferred tasks can run right away
        if (!queued) {
            controller.runDeferredTasks();
        }
    }

    // Shows the nudge hint when x is near an edge and there is a pane on that side
    static boolean showPaneSwitchNudge(DesktopController controller, int x) {
        int current = controller.paneView.getCurrentIndex();
        int count = controller.paneView.getPaneCount();
        // Example: leftNudgeMargin 20 and nudgeOffset 10 give a left zone of x < 30. With
        // paneView.getRight() at 480 and rightNudgeMargin 20, the right zone is x > 450. Inside
        // either zone the indicator is shown even when there is no pane beyond, but true is
        // returned only when a neighbouring pane exists.
        if (x < controller.leftNudgeMargin + controller.nudgeOffset) {
            controller.paneIndicator.show();
            if (current > 0) {
                // The animation starts only on the first entry into the zone, so repeated calls
                // while x stays there do not restart it.
                if (controller.leftNudgeHint.getVisibility() != View.VISIBLE) {
                    controller.leftNudgeHint.setVisibility(View.VISIBLE);
                    controller.leftNudgeHint.startAnimation(controller.nudgeShowAnimation);
                }
                return true;
            }
        } else if (x > controller.paneView.getRight()
                - (controller.rightNudgeMargin + controller.nudgeOffset)) {
            controller.paneIndicator.show();
            if (current < count - 1) {
                if (controller.rightNudgeHint.getVisibility() != View.VISIBLE) {
                    controller.rightNudgeHint.setVisibility(View.VISIBLE);
                    controller.rightNudgeHint.startAnimation(controller.nudgeShowAnimation);
                }
                return true;
            }
        }
        return false;
    }

    static void writeDesktop(DesktopController controller) {
        controller.saveDesktop(null);
    }

    static void reloadWidget(DesktopController controller, WidgetInfo info) {
        // Nothing happens unless the model still holds an item for this widget. The callback
        // receives that item along with the package and class, to be used when the widget is
        // allocated again.
        DesktopItem item = controller.desktopModel.findItem(info);
        if (item != null) {
            String packageName = info.getPackageName();
            String className = info.getClassName();
            WidgetReloadCallback callback = new WidgetReloadCallback(controller, packageName,
                    className, item);
            controller.widgetLoader.allocateWidget(className, packageName, callback);
        }
    }

    /**
     * Logs an error and returns false unless the state is INITIALIZED. Shortcuts, activities and
     * groups take one cell; widget sizes are worked out below. The free spot is searched only on
     * the current pane, unlike addShortcut, which tries other panes as well.
     */
    private boolean addInfo(Info info) {
        boolean placed = false;
        if (initState != InitState.INITIALIZED) {
            ErrorLog.logError("DesktopController", "Add info called before controller initialized.");
        } else {
            int page = paneView.getCurrentIndex();
            int width = 1;
            int height = 1;
            if (info instanceof WidgetInfo) {
                WidgetInfo wi = (WidgetInfo)info;
                int widgetId = wi.getAppWidgetId();
                // The widget's pixel size is divided by the smaller stage cell side and rounded
                // up. Example: a 300x150 widget with 80x100 cells uses cellSize 80, giving
                // ceil(3.75)=4 columns and ceil(1.875)=2 rows.
                int cellSize = Math.min(HomeScreenSettings.getStageCellWidth(),
                        HomeScreenSettings.getStageCellHeight());
                width = (int)Math.ceil((float)widgetManager.getWidth(widgetId) / cellSize);
                height = (int)Math.ceil((float)widgetManager.getHeight(widgetId) / cellSize);
            } else if (info instanceof AdvWidgetInfo) {
                int[] spans = advWidgetManager.getSpanXY((AdvWidgetInfo)info);
                width = spans[0];
                height = spans[1];
            }
            DesktopRect destination = new DesktopRect();
            // findFreeSpot writes the chosen cell position into destination, which then becomes
            // the new item's rectangle.
            if (desktopModel.findFreeSpot(width, height, page, destination)) {
                DesktopItem item = new DesktopItem(info, destination);
                placed = desktopModel.addItem(item);
            }
            if (placed) {
                saveDesktop(null);
                paneAdapter.notifyDataSetChanged();
                // Info groups are excluded from the "added to home screen" announcement.
                if (accessibilityManager != null && accessibilityManager.isEnabled()
                        && !(info instanceof InfoGroup)) {
                    String accessibilityText = context
                            .getString(R.string.home_accessibility_added_to_home_screen);
                    accessibilityManager.announceDelayed(accessibilityText);
                }
            }
        }
        return placed;
    }

    /**
     * Searches depth first and returns the first match. ViewGroups are only descended into and
     * never matched themselves. A leaf matches only when it is clickable and its tag equals the
     * given string.
     */
    private View findSmartSliderView(ViewGroup container) {
        View slider;
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                slider = findSmartSliderView((ViewGroup)child);
                if (slider != null) {
                    return slider;
                }
            } else if (child.isClickable()) {
                Object tag = child.getTag();
                if ("com.sonyerisson.home.SMART_SLIDER_ENABLED".equals(tag)) {
                    return child;
                }
            }
        }
        return null;
    }

    private void setWidgetHostEnabled(boolean enabled) {
        // widgetManager is null when no activity is attached, so the call is skipped then.
        if (widgetManager != null) {
            widgetManager.setAdvancing(enabled);
        }
    }

    final void finishHide(boolean animated) {
        // Widget advancing stops before the listener hears that the desktop is hidden.
        setWidgetHostEnabled(false);
        if (desktopListener != null) {
            desktopListener.onHidden(animated);
        }
    }

    /**
     * After this call removeDeferredRunnable becomes a no-op. The method always returns null.
     */
    static LinkedList clearPendingRunnables(DesktopController controller) {
        controller.pendingRunnables = null;
        return null;
    }

    static void finishHideAnimated(DesktopController controller) {
        controller.finishHide(true);
    }

    final void showDesktop() {
        // Widget advancing resumes before the layer is made visible and the listener is told.
        setWidgetHostEnabled(true);
        desktopLayer.setVisibility(View.VISIBLE);
        if (desktopListener != null) {
            desktopListener.onShown();
        }
    }

    /**
     * Positions from the pane view are used as model indices. Each visible advanced widget is
     * resumed and started, then focused unless the panes are moving or a touch is active.
     */
    private void refreshAdvWidgets() {
        ArrayList indices = paneView.getVisiblePositions();
        for (Object iobj : indices) {
            int index = (Integer)iobj;
            // Each visible position is used directly as an index into desktopModel, so the adapter
            // order must match the model order.
            Info info = desktopModel.getItem(index).getInfo();
            if (info instanceof AdvWidgetInfo) {
                AdvWidgetInfo awi = (AdvWidgetInfo)info;
                advWidgetManager.resumeWidget(awi);
                advWidgetManager.startWidget(awi);
                if (!paneView.isInteracting() && !touchHandler.isActive()) {
                    advWidgetManager.focusWidget(awi);
                }
            }
        }
    }

    /**
     * Does nothing while any widget load task is still queued. Otherwise it runs the held tasks in
     * insertion order, empties the list and sets deferredFlushed, so later runWhenVisible calls
     * run at once.
     */
    final void runDeferredTasks() {
        if (taskQueue.isEmpty()) {
            for (Runnable r : (LinkedList<Runnable>)deferredRunnables) {
                r.run();
            }
            deferredRunnables.clear();
            deferredFlushed = true;
        }
    }

    static void applyWidgetCustomizations(DesktopController controller) {
        // When either manager or the model is missing, nothing is applied and the done flag below
        // is not written either.
        if (controller.advWidgetManager != null && controller.desktopModel != null) {
            for (Info info : (Collection<Info>)controller.desktopModel.getInfos()) {
                if (info instanceof AdvWidgetInfo) {
                    HashMap settings = ((AdvWidgetInfo)info).getCustomSettings();
                    if (settings != null) {
                        Bundle bundle = new Bundle();
                        // Each custom setting entry is copied into the bundle as a String key and
                        // a String value.
                        for (Map.Entry entry : (Set<Map.Entry>)settings.entrySet()) {
                            bundle.putString((String)entry.getKey(), (String)entry.getValue());
                        }
                        controller.advWidgetManager.applySettings((AdvWidgetInfo)info, bundle);
                    }
                }
            }
            // The done flag is written after every advanced widget has been visited, even if none
            // of them had custom settings.
            SharedPreferences.Editor editor = controller.context
                    .getSharedPreferences("desktop_preferences", 0).edit();
            editor.putBoolean("preference_desktop_widget_customization_done", true);
            editor.apply();
        }
    }

    /**
     * In safe mode nothing is written and writeCallback is never called here; addShortcut posts
     * WriteCompletedTask itself in that case. Otherwise a "desktop" root at version 1 holds the
     * model's committed items, keyed by the list's runtime class.
     */
    private void saveDesktop(Storage.OnWriteCompletedCallback writeCallback) {
        if (!internalStore.isSafeMode()) {
            Root root = new Root("desktop");
            root.putInt("version", 1);
            ArrayList items = desktopModel.getCommittedItems();
            root.addChild(items.getClass(), NodeManager.toNode(items));
            Storage.writeRootWithCallback(context, root, writeCallback);
        }
    }

    public final void setScale(float scale) {
        touchHandler.settleScale(scale);
    }

    public final void sendWallpaperHover(int event, int x, int y) {
        sendWindowCommand("com.sonyericsson.wallpaper.hover", event, x, y);
    }

    /**
     * The item's cell rectangle becomes a pixel rectangle relative to the grid, then moves to
     * screen coordinates through the pane view's screen position and its padding. Example: pixels
     * (80,100)-(160,200) with the view at (0,50) and padding 10 left, 20 top give
     * (90,170)-(170,270).
     */
    public final void getItemRect(int position, Rect pos) {
        CellRect rect = new CellRect(paneAdapter.getDesktopItem(position).getRect());
        cellGrid.toPixelRect(rect, pos);
        int[] origin = new int[] {
                0, 0
        };
        paneView.getLocationOnScreen(origin);
        pos.offset(origin[0], origin[1]);
        pos.offset(paneView.getPaddingLeft(), paneView.getPaddingTop());
    }

    public final void setCurrentPane(int pane, boolean animated) {
        // setCurrentIndex scrolls to the pane, while setPosition jumps there without animation.
        if (animated) {
            paneView.setCurrentIndex(pane);
        } else {
            paneView.setPosition(pane);
        }
        paneIndex = pane;
    }

    /**
     * Acts only when the given activity is the attached one. It undoes attachActivity: the
     * listeners are unregistered before the view fields they hang on are set to null. After this,
     * methods that use paneView, touchHandler or desktopLayer must wait for the next attach.
     */
    public final void detachActivity(Activity where) {
        if (activity == where && activity != null) {
            activity = null;
            if (initState == InitState.INITIALIZED) {
                // The resize controller is bound to the attached views, so it is released here
                // along with the drop back to MODEL_INITIALIZED.
                initState = InitState.MODEL_INITIALIZED;
                resizeController.release();
                resizeController = null;
            }
            uiHandler.removeCallbacks(hideRunnable);
            hideRunnable = null;
            actionBar = null;
            actionBarFadeIn = null;
            actionBarFadeOut = null;
            personalizeMenu.reset();
            personalizeMenu = null;
            addButton = null;
            // Removes the adapter setup task in case the state was still UNINITIALIZED and it
            // never ran.
            removeDeferredRunnable(pendingCallback);
            pendingCallback = null;
            masterLayer.setOnTouchListener(null);
            masterLayer.setOnInterceptTouchListener(null);
            masterLayer.setOnSizeChangedListener(null);
            masterLayer = null;
            layerManager.removeListener(layerListener);
            paneIndicator.setOnInactiveTimeoutListener(null);
            paneIndicator.cancelUpdates();
            paneIndicator = null;
            paneView.setScrollListener(null);
            paneView.setRendererFactory(null);
            paneView.setOnItemClickListener(null);
            paneView.setOnItemLongClickListener(null);
            paneView.setInteractionListener(null);
            paneView.setItemViewListener(null);
            paneView.setPaneViewTouchListener(null);
            paneView.setOnLayoutListener(null);
            paneView.setTag(TransferView.TAG_KEY, null);
            paneView.setAdapter(null);
            // Queued widget loads and held visible-tasks are dropped, so they do not run against
            // views that are gone.
            taskQueue.clear();
            deferredRunnables.clear();
            deferredFlushed = false;
            TransformController.release(touchHandler);
            touchHandler = null;
            transferTarget = null;
            shortcutStore = null;
            widgetManager = null;
            advWidgetManager = null;
            accessibilityManager = null;
            paneAdapter = null;
            rendererFactory = null;
            desktopLayer = null;
            leftNudgeHint = null;
            rightNudgeHint = null;
            cellGrid = null;
            contentView = null;
            paneView = null;
        }
    }

    /**
     * Any earlier activity is detached first, so only one activity's views are ever wired in at a
     * time. Grid size and pane count are read again from settings. The adapter setup task is
     * queued last with runWhenInitialized, so it runs right away unless the state is still
     * UNINITIALIZED.
     */
    public final void attachActivity(Activity where, View contentView, TransferSource dragSource,
            IconCache cache, IconViewFactory factory, WidgetManager manager,
            AdvWidgetManager advManager, AccessibilityAnnouncer am, float scale) {
        if (activity != null) {
            detachActivity(activity);
        }
        activity = where;
        leftNudgeMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.desktop_pane_switch_margin_left);
        rightNudgeMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.desktop_pane_switch_margin_right);
        nudgeOffset = context.getResources().getDimensionPixelOffset(
                R.dimen.desktop_pane_switch_nudge_offset);
        minPaneSwitchDuration = context.getResources().getInteger(R.integer.min_pane_switch_duration);
        firstPaneSwitchWait = context.getResources().getInteger(
                R.integer.desktop_first_pane_switch_wait_duration);
        nudgeShowAnimation = AnimationUtils.loadAnimation(context, R.anim.pane_nudge_show);
        // Fill-after keeps a nudge hint in its final shown state after the animation ends;
        // hideNudgeHints clears it again.
        nudgeShowAnimation.setFillAfter(true);
        displayConfig.rows = HomeScreenSettings.getDesktopRows();
        displayConfig.columns = HomeScreenSettings.getDesktopCols();
        paneCount = HomeScreenSettings.getNumHomescreens(context);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.desktop_hide);
        // The hide animation speeds up toward its end and the show animation slows down, both with
        // a factor of 2.5.
        hideAnimation.setInterpolator(new AccelerateInterpolator(2.5f));
        hideAnimation.setAnimationListener(new ReloadAnimationListener(this));
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.desktop_show);
        showAnimation.setInterpolator(new DecelerateInterpolator(2.5f));
        showAnimation.setAnimationListener(new LayoutAnimationListener(this));
        transferTarget = dragSource;
        shortcutStore = cache;
        widgetManager = manager;
        advWidgetManager = advManager;
        accessibilityManager = am;
        // masterLayer gets the touch handler for both touch and intercept events, so the transform
        // controller sees gestures before the pane view does.
        masterLayer = (InterceptingRelativeLayout)contentView.findViewById(R.id.desktop_master_layer);
        desktopLayer = (ViewGroup)masterLayer.findViewById(R.id.desktop_layer);
        touchHandler = new TransformController(this, scale);
        masterLayer.setOnTouchListener(touchHandler);
        masterLayer.setOnInterceptTouchListener(touchHandler);
        paneIndicator = (PaneIndicator)desktopLayer.findViewById(R.id.desktop_pane_indicator);
        HomeScreenSettings.setDeskIndicator(paneIndicator);
        TypedValue density = new TypedValue();
        context.getResources()
                .getValue(R.raw.pane_indicator_size, density, false);
        // The indicator size is read as a float from a raw value resource.
        paneIndicator.setAppearance(density.getFloat(), null, null);
        HomeScreenSettings.isStageSupported();
        paneIndicator.setOnInactiveTimeoutListener(new PreferenceResetListener(this));
        actionBar = desktopLayer.findViewById(R.id.desktop_action_bar);
        personalizeMenu = (ButtonMenu)actionBar.findViewById(R.id.desktop_personalize_button);
        addButton = (ImageButton)actionBar.findViewById(R.id.desktop_add_button);
        actionBarFadeIn = AnimationUtils.loadAnimation(context, R.anim.desktop_actionbar_fadein);
        actionBarFadeOut = AnimationUtils.loadAnimation(context, R.anim.desktop_actionbar_fadeout);
        actionBarFadeOut.setAnimationListener(new HideOnAnimationEndListener(this));
        hideRunnable = new HideDesktopRunnable(this);
        // Menu item ids are 0 for wallpaper, 1 for theme and 2 for preferences. The theme item
        // goes through HomeScreenSettings.addThemeItem rather than straight into the list, and
        // WallpaperMenuListener receives the selections.
        List builder = new LinkedList();
        CharSequence wallpaper = context
                .getText(R.string.home_action_bar_wallpaper_txt);
        builder.add(ButtonMenu.createItem(wallpaper.toString(), 0));
        CharSequence theme = context.getText(R.string.home_action_bar_theme_txt);
        HomeScreenSettings.addThemeItem(builder, ButtonMenu.createItem(theme.toString(), 1));
        CharSequence settings = context
                .getText(R.string.home_action_bar_preferences_txt);
        builder.add(ButtonMenu.createItem(settings.toString(), 2));
        ArrayAdapter adapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, builder);
        personalizeMenu.setAdapterAndListener(adapter, new WallpaperMenuListener(this));
        personalizeMenu.setOnClickListener(new CancelHideClickListener(this));
        addButton.setOnClickListener(new DismissClickListener(this));
        View nudgeLayer = desktopLayer.findViewById(R.id.desktop_nudge_left);
        HomeScreenSettings.setDesktopBgView(nudgeLayer);
        leftNudgeHint = (HintView)nudgeLayer;
        nudgeLayer = desktopLayer.findViewById(R.id.desktop_nudge_right);
        HomeScreenSettings.setAppTrayBgView(nudgeLayer);
        rightNudgeHint = (HintView)nudgeLayer;
        leftNudgeHint.setHintType(0);
        rightNudgeHint.setHintType(0);
        // Spring stiffness and damping for pane scrolling are read as floats from raw resources
        // and set on a SpringScroller.
        TypedValue stiffness = new TypedValue();
        TypedValue damping = new TypedValue();
        context.getResources().getValue(R.raw.pane_dynamics_stiffness,
                stiffness, false);
        context.getResources().getValue(R.raw.pane_dynamics_damping,
                damping, false);
        SpringScroller scroller = new SpringScroller();
        scroller.setSpring(stiffness.getFloat(), damping.getFloat());
        rendererFactory = new NullDesktopLayer();
        Resources res = context.getResources();
        // The integer resource is a percentage. Example: 5 becomes a pane margin of 0.05.
        float margin = res.getInteger(R.integer.pane_margin) / 100f;
        View paneView = desktopLayer.findViewById(R.id.desktop_pane_view);
        HomeScreenSettings.setAppTrayPane(paneView);
        // The paginator settings are applied on start too, as the app tray does for its own
        HomeScreenSettings.layoutStageAndAppTray();
        this.paneView = (InterceptingPaneView)paneView;
        this.paneView.setPaneDynamics(scroller);
        this.paneView.setPaneMargin(margin);
        int bottom = res.getDimensionPixelSize(R.dimen.desktop_padding_bottom);
        int right = res.getDimensionPixelSize(R.dimen.desktop_padding_right);
        this.paneView.setFocusPadding(0, 0, right, bottom);
        // In landscape the pane view is told to prefer external focus.
        if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.paneView.setPreferExternalFocus(true);
        }
        this.paneView.setRendererFactory(rendererFactory);
        this.paneView.setOnItemClickListener(itemClickListener);
        this.paneView.setOnItemLongClickListener(itemLongClickListener);
        // The view tag holds only a weak reference to the drag target; the final field keeps the
        // target itself reachable.
        this.paneView.setTag(TransferView.TAG_KEY, new WeakReference(transferListener));
        // Jumps to the default pane without animation, before the interaction, item view and touch
        // listeners are registered.
        setCurrentPane(getDefaultPaneIndex(), false);
        this.paneView.setInteractionListener(interactionListener);
        this.paneView.setItemViewListener(itemViewListener);
        this.paneView.setPaneViewTouchListener(touchListener);
        this.paneView.setSelectedItemDrawable(res
                .getDrawable(R.drawable.homescreen_menu_item_pressed));
        this.paneView.setFocusedItemDrawable(res
                .getDrawable(R.drawable.focus_highlight));
        this.paneView.setVelocityThreshold(600);
        this.paneView.setSrcBlit(true);
        gridWidth = HomeScreenSettings.getStageCellWidth();
        gridHeight = HomeScreenSettings.getStageCellHeight();
        // The grid uses the stage cell size from settings and the row and column counts in
        // displayConfig. getItemRect and the resize logic use it for pixel conversion.
        cellGrid = new CellGrid(gridWidth, gridHeight, displayConfig);
        screenWidth = res.getDisplayMetrics().widthPixels;
        screenHeight = res.getDisplayMetrics().heightPixels;
        masterLayer.setOnSizeChangedListener(new ResourcesCallback(this, res));
        pendingCallback = new AdapterSetupTask(this, factory);
        runWhenInitialized(pendingCallback);
    }

    /**
     * The adapter is refreshed only for infos the model holds, and only while an adapter exists.
     */
    public final void updateInfo(Info info) {
        if (desktopModel != null && desktopModel.containsInfo(info) && paneAdapter != null) {
            paneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes a group that is already on the desktop. The renderer skips its next animation and
     * caches a scale-bounce effect for the group's model index, which the following data change
     * can use.
     */
    public final void placeInfoGroup(InfoGroup group) {
        DesktopItem item = desktopModel.findItem(group);
        if (item != null) {
            group.refresh();
            rendererFactory.skipNextAnimation();
            rendererFactory.cacheAnimation(new ScaleBounceEffect(), desktopModel.indexOf(item));
            paneAdapter.notifyDataSetChanged();
        }
    }

    public final void setDesktopListener(DesktopItemListener listener) {
        desktopListener = listener;
    }

    /**
     * Any state other than UNINITIALIZED runs the task at once on the calling thread.
     */
    public final void runWhenInitialized(Runnable task) {
        if (initState != InitState.UNINITIALIZED) {
            task.run();
        } else {
            pendingRunnables.add(task);
        }
    }

    public final void hideLayer(boolean animated) {
        // Acts only while the layer is visible. Without animation, finishHide runs at once; with
        // animation, what happens at the end is left to the listener on hideAnimation. Pane touch
        // is locked either way.
        if (desktopLayer.getVisibility() == View.VISIBLE) {
            desktopLayer.setVisibility(View.GONE);
            desktopLayer.clearAnimation();
            if (animated) {
                desktopLayer.startAnimation(hideAnimation);
            } else {
                finishHide(false);
            }
            paneView.setTouchLocked(true);
        }
    }

    public final boolean addWidget(int id) {
        boolean placed = false;
        // An unknown id with no provider info gives false without touching the model.
        AppWidgetProviderInfo provider = widgetManager.getProviderInfo(id);
        if (provider != null) {
            WidgetInfo info = new WidgetInfo(id, provider.provider.getClassName(),
                    provider.provider.getPackageName());
            placed = addInfo(info);
        }
        return placed;
    }

    public final boolean getItemIconRect(long id, Rect dest) {
        boolean found = false;
        View item = paneView.getViewForId(id);
        if (item != null) {
            View icon = item.findViewById(R.id.icon_image);
            if (icon != null) {
                found = true;
                icon.getGlobalVisibleRect(dest);
            }
        }
        return found;
    }

    /**
     * Placement goes through addInfo, so only the current pane is tried. The bitmap is written to
     * storage only when one exists, but the icon cache is updated even with a null icon.
     */
    public final boolean addShortcutWithIcon(Bundle data) {
        boolean added = false;
        ShortcutInfo info = ShortcutInfo.fromBundle(data);
        if (info != null && addInfo(info)) {
            added = true;
            Bitmap icon = shortcutStore.getShortcutBitmap(data);
            if (icon != null) {
                Storage.writeBitmap(context, info.getKey(), icon);
            }
            shortcutStore.putShortcutIcon(info, icon);
        }
        return added;
    }

    /**
     * Throws if the model is not initialized yet. The "duplicate" extra defaults to true, which
     * allows copies; false rejects a shortcut the model already holds.
     */
    public final boolean addShortcut(Bundle data, Storage.OnWriteCompletedCallback callback) {
        boolean placed = false;
        if (initState == InitState.UNINITIALIZED) {
            throw new IllegalStateException();
        }
        boolean duplicate = data.getBoolean("duplicate", true);
        ShortcutInfo info = ShortcutInfo.fromBundle(data);
        if (info != null) {
            if (duplicate || desktopModel.findItem(info) == null) {
                DesktopItem query = new DesktopItem(info, new DesktopRect());
                int page = getDefaultPaneIndex();
                int direction = -1;
                int panesChecked = 0;
                int offset = 0;
                // Try panes alternately on each side of the default pane
                while (panesChecked < paneCount) {
                    boolean onDesktop = page >= 0 && page < paneCount;
                    if (!onDesktop || !desktopModel.findFreeSpot(1, 1, page, query.getRect())) {
                        if (onDesktop) {
                            ++panesChecked;
                        }
                        ++offset;
                        page += direction * offset;
                        direction = -direction;
                    } else {
                        desktopModel.addItem(query);
                        placed = true;
                        break;
                    }
                }
                if (placed) {
                    Bitmap icon = IconCache.extractShortcutIcon(context, data);
                    // Even in safe mode the caller's callback is still reached, through a post to
                    // the UI thread.
                    if (!internalStore.isSafeMode()) {
                        if (icon != null) {
                            Storage.writeBitmap(context, info.getKey(), icon);
                        }
                        saveDesktop(callback);
                    } else if (callback != null) {
                        uiHandler.post(new WriteCompletedTask(this, callback));
                    }
                    // The icon cache and adapter are updated only while views are attached;
                    // otherwise the item is stored in the model alone.
                    if (initState == InitState.INITIALIZED) {
                        shortcutStore.putShortcutIcon(info, icon);
                        paneAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context,
                            context.getString(R.string.home_shortcut_created_txt, info.getLabel()),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            R.string.home_error_desktop_full_txt,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context,
                        context.getString(R.string.home_shortcut_already_exists_txt, info.getLabel()),
                        Toast.LENGTH_SHORT).show();
            }
        }
        return placed;
    }

    public final boolean addActivity(ActivityInfo info) {
        // A copy of the given info is placed, not the instance passed in.
        return addInfo(new ActivityInfo(info));
    }

    /**
     * As a WidgetFilter, an advanced widget is accepted only if it can be placed on the current
     * pane; otherwise a "desktop full" toast is shown.
     */
    @Override
    public final boolean matches(AdvWidgetInfo info) {
        boolean placed = addInfo(info);
        if (!placed) {
            Toast.makeText(context, R.string.home_error_desktop_full_txt,
                    Toast.LENGTH_SHORT).show();
        }
        return placed;
    }

    /**
     * Returns true when the manager gives no info. A widget that cannot be placed is removed from
     * the manager again.
     */
    public final boolean addAdvWidgetById(String id) {
        AdvWidgetInfo info = advWidgetManager.addWidget(id, this);
        boolean placed = true;
        if (info != null) {
            placed = addInfo(info);
            if (!placed) {
                advWidgetManager.removeWidget(info);
            }
        }
        return placed;
    }

    public final boolean addAdvWidgetByKey(String containerId, String widgetId) {
        AdvWidgetInfo info = advWidgetManager.addContainerWidget(containerId, widgetId, this);
        boolean placed = true;
        if (info != null) {
            placed = addInfo(info);
            if (!placed) {
                advWidgetManager.removeWidget(info);
            }
        }
        return placed;
    }

    public final void endDrag() {
        touchHandler.cancelTransform();
    }

    /**
     * Runs the task at once after the deferred tasks have been flushed; before that it is held for
     * runDeferredTasks.
     */
    public final void runWhenVisible(Runnable task) {
        if (deferredFlushed) {
            task.run();
        } else {
            deferredRunnables.add(task);
        }
    }

    public final void showLayer(boolean animated) {
        // Acts only while the layer is hidden. Touch is unlocked and the indicator shown first.
        // Visible advanced widgets are refreshed whether or not the layer animates.
        if (desktopLayer.getVisibility() != View.VISIBLE) {
            desktopLayer.clearAnimation();
            paneView.setTouchLocked(false);
            paneIndicator.show();
            if (animated) {
                desktopLayer.startAnimation(showAnimation);
            } else {
                showDesktop();
            }
            refreshAdvWidgets();
        }
    }

    /**
     * Checks whether an entire pane, every row and column from cell 0,0, is free, so the result
     * tells if the pane is empty. It gives false when the model is not loaded.
     */
    public final boolean placeDefaultItem(int position) {
        DesktopRect rect = new DesktopRect();
        rect.column = 0;
        rect.row = 0;
        rect.columnSpan = displayConfig.columns;
        rect.rowSpan = displayConfig.rows;
        rect.pane = position;
        return desktopModel != null ? desktopModel.isFree(rect) : false;
    }

    /**
     * Shortcuts are matched only by name and intent, and every matching item is removed. The save,
     * toast, adapter refresh and icon removal happen only when at least one item was removed.
     */
    public final boolean removeShortcut(Bundle data) {
        if (initState == InitState.UNINITIALIZED) {
            throw new IllegalStateException();
        }
        ShortcutInfo info = new ShortcutInfo(data.getString(Intent.EXTRA_SHORTCUT_NAME),
                (Intent)data.getParcelable(Intent.EXTRA_SHORTCUT_INTENT), null, null);
        boolean removed = desktopModel.removeAllInfos(info) > 0;
        if (removed) {
            saveDesktop(null);
            Toast.makeText(context,
                    context.getString(R.string.home_shortcut_removed_txt, info.getLabel()),
                    Toast.LENGTH_SHORT).show();
            if (paneAdapter != null) {
                paneAdapter.notifyDataSetChanged();
            }
            if (shortcutStore != null) {
                shortcutStore.removeIcon(info);
            }
        }
        return removed;
    }

    public final View findSmartSlider() {
        return findSmartSliderView(paneView);
    }

    /**
     * Works on pendingRunnables, the runWhenInitialized queue, and does nothing once that queue
     * has been cleared to null.
     */
    public final void removeDeferredRunnable(Runnable task) {
        if (pendingRunnables != null) {
            pendingRunnables.remove(task);
        }
    }

    /**
     * The stored value is a string. The default "-1" picks the middle pane as (count - 1) / 2, for
     * example 2 for five panes and 1 for four.
     */
    public final int getDefaultPaneIndex() {
        int count = paneCount;
        SharedPreferences prefs = context.getSharedPreferences(
                "com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE);
        String value = prefs.getString("defaultHomescreen", "-1");
        int pane = Integer.parseInt(value);
        if (pane == -1) {
            pane = (count - 1) / 2;
        }
        return pane;
    }

    final void sendWindowCommand(String action, int event, int x, int y) {
        // The window token is read on the calling thread, and the command then runs on the shared
        // worker thread.
        IBinder token = paneView.getWindowToken();
        workerHandler.post(new WallpaperCommandRunnable(this, token, action, event, x, y));
    }

    public final float getPaneScale() {
        return touchHandler.getScale();
    }

    public final IconCache getIconCache() {
        return shortcutStore;
    }

    public final void hideActionBar() {
        // A pending delayed hide is cancelled first. The fade-out starts only when the bar is
        // visible, and its listener hides the bar when the animation ends.
        uiHandler.removeCallbacks(hideRunnable);
        if (actionBar.getVisibility() == View.VISIBLE) {
            actionBar.startAnimation(actionBarFadeOut);
        }
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final boolean isTouchActive() {
        return touchHandler.isActive();
    }

    public final void showLeftHint() {
        // When there is no previous pane to scroll to, only the indicator is shown.
        if (!paneView.scrollToPreviousIndex()) {
            paneIndicator.show();
        }
    }

    public final void showRightHint() {
        if (!paneView.scrollToNextIndex()) {
            paneIndicator.show();
        }
    }

    public final void reload() {
        if (paneAdapter != null) {
            paneAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pauses gesture handling, locks pane touch, removes the item view listener and pauses every
     * advanced widget and widget advancing. savedItem is captured into restoredItem only once per
     * drag, and only when initialized. onPaneDragEnd reverses these steps.
     */
    public final void onPaneDragBegin() {
        touchHandler.pause();
        if (initialized && restoredItem == null) {
            restoredItem = savedItem;
        }
        paneView.setTouchLocked(true);
        paneView.setItemViewListener(null);
        advWidgetManager.pauseAllWidgets();
        setWidgetHostEnabled(false);
    }

    public final void onPaneDragEnd() {
        touchHandler.resume();
        refreshAdvWidgets();
        // Widget advancing restarts only when the layer is visible, so a drag that ends while the
        // desktop is hidden does not wake widgets.
        if (desktopLayer.getVisibility() == View.VISIBLE) {
            setWidgetHostEnabled(true);
        }
        paneView.setTouchLocked(false);
        paneView.setItemViewListener(itemViewListener);
    }

    public final void requestRefresh() {
        // The resize is finished in a later UI-thread post, not inside this call.
        if (resizeController != null && resizeController.isActive()) {
            uiHandler.post(new FinishResizeRunnable(this));
        }
    }

    public final void requestFocus() {
        paneView.setFocusable(true);
    }

    /**
     * Builds the non-view parts that outlive attach and detach: the widget loader with its own
     * host, the grid size and the pane count. It registers for package changes and requests the
     * stored "desktop" root, with the result going to StorageReadCallback.
     */
    public DesktopController(Context context, PackageRegistry cache, InfoGroupManager manager) {
        this.context = context;
        context.getSharedPreferences("desktop_preferences", 0);
        internalStore = cache;
        layerManager = manager;
        wallpaperManager = WallpaperManager.getInstance(context);
        widgetLoader = new WidgetManager(context, AppWidgetManager.getInstance(context),
                new WidgetHost(context));
        layerHost = new HintInfo(context);
        displayConfig = new GridSize();
        displayConfig.rows = HomeScreenSettings.getDesktopRows();
        displayConfig.columns = HomeScreenSettings.getDesktopCols();
        paneCount = HomeScreenSettings.getNumHomescreens(context);
        internalStore.addListener(storageListener);
        StorageReadCallback readCallback = new StorageReadCallback(this, context);
        Storage.readRoot(context, "desktop", readCallback);
    }

    /**
     * A single worker thread shared by every controller. It is started once in the static
     * initializer and carries the wallpaper window commands.
     */
    private static final HandlerThread workerThread;
    private static final Handler workerHandler;

    static {
        workerThread = new HandlerThread("desktop worker");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    static final Uri customSettingsUri = Uri
            .parse("content://com.sonyericsson.provider.customization/settings/com.sonyericsson.home/custom_settings_desktop.xml");

    /**
     * Told when the desktop is shown or hidden; it may be null, and both call sites check for
     * that.
     */
    DesktopItemListener desktopListener;

    /**
     * Display size in pixels, captured from the display metrics on each attach.
     */
    private int screenWidth;

    private int screenHeight;
}
