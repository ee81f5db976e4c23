/*
 * Keeps the app tray's paged list of apps, its adapter and cell grid, and the pane view that is
 * inflated from a stub once the stored layout has been read. Loading goes loadApps, then
 * ReadCompletedCallback, then LoadRunnable, then populate, which syncs the list with the installed
 * packages, inflates the view, wires the listeners and finally sets initialized. Until populate
 * has run, paneView, indicator, editController and uninstallBadge are null and view is still the
 * ViewStub, so show, hide, sorting and edit mode depend on it having run. Package events arrive
 * through ControllerListener, whose sync callbacks share loading, loadDepth and dirty with this
 * class. The sort order and the launch counter persist in the "home_apptray" shared preferences,
 * and the page layout persists through Storage under the "apptray" root.
 */
package com.sonyericsson.home.layer.apptray;

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Toast;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.grid.GridSize;
import com.sonyericsson.home.bidi.Utils;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.PackageListener;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.PaneIndicator;
import com.sonyericsson.home.layer.ResourceLoadQueue;
import com.sonyericsson.home.statistics.StatisticsManager;
import com.sonyericsson.home.transfer.TransferSource;
import com.sonyericsson.paneview.PaneAnimationCallback;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.PagedList;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.xhome.R;

import java.util.Comparator;

/**
 * Controller for the app tray view.
 * <p>
 * Contains the state of the tray, along with data sources, and handles changes
 * to them. It also handles showing, hiding and animating of the view, and
 * notifies the external listeners through the {@link AppTrayCallbacks}
 * interface.
 */
public final class AppTrayController {
    /**
     * Provider URI that LoadRunnable tries for custom tray content on a first run, before it falls
     * back to the bundled custom resource.
     */
    static final Uri SETTINGS_URI = Uri.parse("content://com.sonyericsson.provider"
            + ".customization/settings/com.sonyericsson.home/custom_settings_apptray.xml");

    Context context;

    /**
     * Handle returned by Storage.readRoot while the stored layout is being read.
     * ReadCompletedCallback clears it, and destroy cancels the read if it is still set.
     */
    Object pendingRead;

    AppTrayCallbacks callbacks;

    AppTrayPaneController editController;

    /**
     * Launch counter kept in preferences; -1 means it is not loaded yet, so loadCounters reads it
     * at most once.
     */
    int counter = -1;

    /**
     * Number of package syncs that have started and not yet finished; the sync callbacks apply the
     * collected changes only when it falls back to 0.
     */
    int loadDepth = 0;

    /**
     * Set when a package event arrives and cleared by its callback; while it is false, the next
     * event first resets loadDepth to 0.
     */
    boolean loading = false;

    boolean shortcutCreated = false;

    /**
     * Last pane index passed to setPosition.
     */
    int position;

    /**
     * Active sort order. Null means free arrangement (option 0); otherwise it is one of the three
     * comparators built in the constructor, which currentSortOption tells apart by identity.
     */
    Comparator sortComparator;

    private BadgedAppLayer uninstallBadge;

    /**
     * Set by the package-sync callbacks when any sync changed the list, and cleared once that
     * batch has been sorted, saved and redrawn.
     */
    boolean dirty;

    PackageRegistry dataSource;

    /**
     * Set at the end of populate; saveApps and consumeBackPress do nothing before then, and
     * destroy detaches pane listeners only after it.
     */
    private boolean initialized;

    /**
     * Counter value last read from or written to preferences; it stays -1 until loadCounters runs,
     * which keeps saveCounters from writing.
     */
    private int savedCounter = -1;

    /**
     * True from hide until the next show; while it is set, onMenuItemSelected ignores the item.
     */
    private boolean transitioning;

    /**
     * Holds the ViewStub at first; populate replaces it with the inflated hierarchy.
     */
    private View view;

    private TransferSource transfer;

    AccessibilityAnnouncer handler;

    /**
     * The synchronization callbacks used when syncing the list with the
     * installed apps.
     */
    final SyncHelper.Syncable localSyncable = new AppTraySyncable(this);

    /**
     * Syncable used only for the first-run populate from LoadRunnable; every other sync uses
     * localSyncable.
     */
    final SyncHelper.Syncable remoteSyncable = new AppTraySyncListener(this);

    PaneIndicator indicator;

    private PaneView paneView;

    private ActionBarController actionBarHelper;

    private Comparator nameComparator;

    private Comparator usageComparator;

    private Comparator installTimeComparator;

    private PackageListener controllerListener;

    /**
     * Paged app list shared by the adapter, the edit controller and the package-sync callbacks.
     */
    final ReorderablePages appList;

    final AppTrayAdapter adapter;

    public CellGrid gridLayout;

    ResourceLoadQueue layerHost;

    private Animation closeAnimation;

    private Animation openAnimation;

    /**
     * Right-to-left layout flag, applied to the adapter here and to the edit controller, indicator
     * and pane in populate.
     */
    private boolean rtl;

    /**
     * Constructor.
     *
     * @param ctx The context to use for fetching resources.
     * @param viewStub The stub to inflate the view hierarchy from.
     * @param source The drag and drop source to use when dragging items.
     * @param dataSource The data source to use.
     * @param iconCache The icon cache to use.
     * @param factory Factory used to create view items.
     * @param stats The statistics interface to use for usage lookups.
     * @param handler The accessibility helper.
     * @param bar Action bar to render into.
     */
    public AppTrayController(Context ctx, ViewStub viewStub, TransferSource source,
            PackageRegistry dataSource, IconCache iconCache, IconViewFactory factory,
            StatisticsManager stats, AccessibilityAnnouncer handler,
            ActionBar bar) {
        context = ctx;
        context.getSharedPreferences("home_apptray", 0);
        this.dataSource = dataSource;
        view = viewStub;
        transfer = source;
        this.handler = handler;
        layerHost = new ResourceLoadQueue(iconCache);
        actionBarHelper = new ActionBarController(bar);

        nameComparator = new CollatorComparator(this, iconCache);
        usageComparator = new UsageCountComparator(this, stats);
        installTimeComparator = new UsageTimeComparator(this, stats);

        // The grid size setting is used as the row count; rows times columns gives the capacity of
        // one page below.
        int rows = HomeScreenSettings.getAppTrayGridSize();
        int columns = HomeScreenSettings.getAppTrayColumns();
        int cellWidth = HomeScreenSettings.getDesktopCellWidth();
        int cellHeight = HomeScreenSettings.getDesktopCellHeight();
        GridSize gd = new GridSize();
        gd.rows = rows;
        gd.columns = columns;
        gridLayout = new CellGrid(cellWidth, cellHeight, gd);
        appList = new ReorderablePages();
        // Each page holds rows * columns items, for example 5 rows and 4 columns give 20 apps per
        // page, and LoadRunnable uses the same size for a default list.
        PagedList apps = new PagedList(rows * columns);
        appList.setPages(apps);
        adapter = new AppTrayAdapter(context, appList, factory, gridLayout,
                handler);

        Configuration config = ctx.getResources().getConfiguration();
        // In landscape the labels are limited to a single line.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            adapter.enableSingleLineLabels();
        }
        rtl = Utils.isRtl(context);
        adapter.setReversed(rtl);

        // The close animation speeds up and the open animation slows down, both with a factor of
        // 2.5.
        final Interpolator interpolator1 = new AccelerateInterpolator(2.5f);
        final Interpolator interpolator2 = new DecelerateInterpolator(2.5f);

        closeAnimation = AnimationUtils.loadAnimation(ctx, R.anim.apptray_close);
        closeAnimation.setInterpolator(interpolator1);
        closeAnimation.setAnimationListener(new AnimationEndListener(this));

        openAnimation = AnimationUtils.loadAnimation(ctx, R.anim.apptray_open);
        openAnimation.setInterpolator(interpolator2);
        openAnimation.setAnimationListener(new HintAnimationListener(this,ctx));
        controllerListener = new ControllerListener(this);
        // Registers for package changes from the data source; destroy removes this same listener
        // instance.
        dataSource.addListener(controllerListener);
    }

    /**
     * Starts a daemon thread that handles the given toast.
     */
    void showToast(Toast toast) {
        // The toast is handed to a daemon thread, so that thread does not keep the process alive.
        Thread thread = new ToastThread(this, toast);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Stores the option number, 0 to 3, that sortBy and show map to comparators; apply writes the
     * change asynchronously.
     */
    void saveSortOrder(int sort) {
        SharedPreferences prefs =
                context.getSharedPreferences("home_apptray", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("preference_apptray_sort_order", sort);
        editor.apply();
    }

    /**
     * Passes the flag to callbacks.setDragging, and does nothing when no listener is set.
     */
    void notifyVisibility(boolean visible) {
        if (callbacks != null) {
            callbacks.setDragging(visible);
        }
    }

    /**
     * End of the close animation. The hide is reported as animated, where a hide without
     * animation reports it at once with false.
     */
    static void finishAnimation(AppTrayController controller) {
        controller.notifyVisibility(true);
    }

    /**
     * Maps option 0 to 3 to free order, name, usage or install time. onMenuItemSelected passes
     * only these four values.
     */
    private void sortBy(int sort) {
        boolean same = false;

        if (sort == 0) {
            same = sortComparator == null;
            sortComparator = null;
        } else if (sort == 1) {
            same = sortComparator == nameComparator;
            sortComparator = nameComparator;
        } else if (sort == 2) {
            same = sortComparator == usageComparator;
            sortComparator = usageComparator;
        } else if (sort == 3) {
            same = sortComparator == installTimeComparator;
            sortComparator = installTimeComparator;
        }
        // Choosing the option that is already active does nothing; for example, choosing
        // alphabetical while nameComparator is set leaves the list and preferences untouched.
        if (!same) {
            // The icon offset is set to minus the current page index (-3 on page 3) while the pane
            // jumps to page 0. The renderer factory is detached during the change notification and
            // restored afterwards; the offset is cleared after sorting.
            adapter.setIconOffset(-paneView.getCurrentIndex());
            setPosition(0);

            paneView.setRendererFactory(null);
            adapter.notifyDataSetChanged();
            paneView.setRendererFactory(uninstallBadge);

            // If the comparator throws, the list falls back to free order, but the requested
            // option is still saved and shown on the sort icon below.
            try {
                appList.sort(sortComparator);
            } catch (Exception e) {
                resetSort();
                Log.e("apptray", "Sort failed", e);
            }
            adapter.setIconOffset(0);
            adapter.notifyDataSetChanged();

            saveSortOrder(sort);

            actionBarHelper.updateSortIcon(sort);
        }
    }

    /**
     * Loads the launch counter value from preferences.
     */
    private void loadCounters() {
        // Reads only while counter is -1, so later calls keep the value in memory; shortcutCreated
        // falls back to its current value when the preference is absent.
        if (counter == -1) {
            SharedPreferences prefs =
                context.getSharedPreferences("home_apptray", 0);
            counter = prefs.getInt("preference_apptray_counter", 0);
            savedCounter = counter;
            shortcutCreated = prefs.getBoolean("preference_apptray_shortcut_created",
                    shortcutCreated);
        }
    }

    /**
     * Saves the launch counter value to preferences.
     */
    private void saveCounters() {
        // Writes only once the counter has been loaded, while the stored value is at most 5 and
        // the counter has grown. For example, stored 3 and counter 4 writes 4, but once 6 is
        // stored nothing is written again.
        if (savedCounter != -1 && counter != -1 && savedCounter <= 5 && counter > savedCounter) {
            SharedPreferences prefs = context.getSharedPreferences("home_apptray", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("preference_apptray_counter", counter);
            editor.putBoolean("preference_apptray_shortcut_created", shortcutCreated);
            editor.apply();
            savedCounter = counter;
        }
    }

    private void resetSort() {
        // Restores free order and clears the comparator, so currentSortOption reports 0
        // afterwards.
        appList.sort((Comparator) null);
        sortComparator = null;
    }

    /**
     * Saves the list to external storage.
     */
    void saveApps() {
        // Skips writing before populate and while the data source reports safe mode; the root
        // carries version 1, which LoadRunnable requires when reading it back.
        if (initialized && !dataSource.isSafeMode()) {
            Root root = new Root("apptray");
            root.putInt("version", 1);
            PagedList apps = appList.getPages();
            root.addChild(apps.getClass(), NodeManager.toNode(apps));
            Storage.writeRoot(context, root);
        }
    }

    /**
     * Leaves edit mode. It clears the uninstall marks, reports the tray as not visible, turns drag
     * mode off and then drops empty pages; if editing was already off, it only logs an error and
     * carries on.
     */
    private void exitEditMode2() {
        if (!editController.isDragging()) {
            ErrorLog.logError("AppTrayControler",
                    "exitEditMode() called when editing already was disabled.");
        }

        adapter.clearUninstallable();
        if (callbacks != null) {
            callbacks.setVisible(false);
        }
        editController.setDragMode(false, false);

        // Counts the empty pages before the current one so the pane stays on the same content once
        // they are removed. For example, on page 4 with pages 1 and 2 empty, changes is 2 and the
        // position becomes 2.
        int currentIndex = paneView.getCurrentIndex();
        int changes = 0;
        for (int i = 0; i < currentIndex; ++i) {
            changes += appList.isEmptyPage(i) ? 1 : 0;
        }
        if (changes != 0) {
            adapter.setIconOffset(-changes);
            setPosition(currentIndex - changes);
            paneView.setRendererFactory(null);
            adapter.notifyDataSetChanged();
            paneView.setRendererFactory(uninstallBadge);
            adapter.setIconOffset(0);
        }
        // The list is saved only when at least one page was actually removed.
        if (appList.removeEmptyPages()) {
            adapter.notifyDataSetChanged();
            saveApps();
        }

        actionBarHelper.setEditMode(false);
    }

    private int currentSortOption() {
        // Reverse of the mapping in sortBy, by object identity; a null comparator gives 0.
        return sortComparator == nameComparator ? 1 : sortComparator == usageComparator ? 2
                : sortComparator == installTimeComparator ? 3 : 0;
    }

    /**
     * Sets the paging position.
     *
     * @param position The position to switch to.
     */
    public final void setPosition(int position) {
        paneView.setPosition(position);
        this.position = position;
    }

    /**
     * Notifies the editor of view bound changes.
     *
     * @param effectiveBounds The application bounds inner bounds.
     */
    public final void setOriginRect(Rect effectiveBounds) {
        editController.setBounds(effectiveBounds);
    }

    /**
     * Binds the menu buttons to the Android internal menu.
     *
     * @param menu The menu object to bind to.
     */
    public final void populateMenu(Menu menu) {
        actionBarHelper.bindMenu(menu);
        HomeScreenSettings.bindMenuItems(menu);
        HomeScreenSettings.refreshMenuState();

    }

    /**
     * Registers a callback object for interaction.
     *
     * @param callbacks The new callback object/listener.
     */
    public final void setListener(AppTrayCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Sets the list to use.
     *
     * @param list The apps to show.
     */
    public final void setData(Object list) {
        populate(((PagedList)list), localSyncable, false);
    }

    /**
     * Animate the app tray out of view.
     * @param animate animate hiding.
     */
    public final void hide(boolean animate) {
        // Returns at once unless the tray is visible. Edit mode is ended first, so drag state and
        // empty pages are settled before the view goes away.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        if (isEditing()) {
            exitEditMode2();
        }
        // Menu actions are blocked and touch is locked until the next show, and the view is hidden
        // before the close animation starts on it.
        transitioning = true;
        paneView.setTouchLocked(true);
        view.setVisibility(View.GONE);
        view.clearAnimation();

        // The launch counter is written out on every hide, subject to the limits in saveCounters.
        saveCounters();

        if (animate) {
            view.startAnimation(closeAnimation);
        } else {
            // Without animation the listener is told at once with false.
            notifyVisibility(false);
        }

        actionBarHelper.hideActionBar();
    }

    /**
     * Forces the app tray into edit mode.
     */
    public final void enterEditMode() {
        // Calling this while already editing only logs an error; the rest still runs.
        if (editController.isDragging()) {
            ErrorLog.logError("AppTrayControler",
                    "forceEditMode() called when editing already was enabled.");
        }

        // Every item that ReorderablePages.isPlaceable accepts for this data source gets an
        // uninstall mark.
        for (ActivityInfo item : (Iterable<ActivityInfo>) appList.getPages()) {
            if (ReorderablePages.isPlaceable(dataSource, item)) {
                adapter.markUninstallable(item);
            }
        }
        // In free order an extra page is appended and the list listeners are notified; with a
        // comparator set, drag mode runs with autoArrange true instead.
        if (sortComparator == null) {
            appList.addPage();
            appList.notifyListeners();
        }
        boolean autoArrange = sortComparator != null;
        editController.setDragMode(true, autoArrange);
        if (callbacks != null) {
            callbacks.setVisible(true);
        }

        // When the tray is sorted and the current pane has no enabled item, callbacks.open is
        // called.
        if (!paneView.hasEnabledItemInPane(paneView.getCurrentIndex())
                && callbacks != null && sortComparator != null) {
            callbacks.open();
        }

        actionBarHelper.setEditMode(true);
    }

    /**
     * Animate the app tray into view.
     * @param animate Animate show or not.
     */
    public final void show(boolean animate) {
        // Runs only when the tray is not already visible; touch is unlocked and transitioning is
        // cleared before the open animation starts.
        if (view.getVisibility() != View.VISIBLE) {
            paneView.setTouchLocked(false);
            indicator.show();
            view.setVisibility(View.VISIBLE);
            view.clearAnimation();
            transitioning = false;

            // Loads the launch counter on the first show, so a later saveCounters can compare
            // against the stored value.
            loadCounters();

            if (animate) {
                view.startAnimation(openAnimation);
            } else if (callbacks != null) {
                AppTrayCallbacks listener = callbacks;
            }

            SharedPreferences prefs =
                context.getSharedPreferences("home_apptray", 0);
            // The sort order is read again on every show, defaulting to 1 (alphabetical); a stored
            // value outside 0 to 3 keeps the previous comparator.
            int order = prefs.getInt("preference_apptray_sort_order", 1);
            if (order == 0) {
                sortComparator = null;
            } else if (order == 1) {
                sortComparator = nameComparator;
            } else if (order == 2) {
                sortComparator = usageComparator;
            } else if (order == 3) {
                sortComparator = installTimeComparator;
            }

            try {
                // A comparator that throws falls back to free order, as in sortBy.
                appList.sort(sortComparator);
            } catch (Exception e) {
                resetSort();
                Log.e("apptray", "Sort failed", e);
            }

            actionBarHelper.showActionBar();
            actionBarHelper.updateSortIcon(currentSortOption());

            // Renderers are stopped and the factory is detached while the adapter reports the
            // change, then the uninstall badge layer is attached again.
            paneView.stopAllRenderers();

            paneView.setRendererFactory(null);
            adapter.notifyDataSetChanged();
            paneView.setRendererFactory(uninstallBadge);
        }
    }

    /**
     * Take action on menu item selection.
     * @param id The menu item id.
     * @return <code>true</code> if the menu item was handled.
     */
    public final boolean onMenuItemSelected(int id) {
        //can not act when animation is going on.
        if (transitioning) {
            // While a hide is in progress, every item is reported as handled without acting on it.
            return true;
        }
        // Edit toggles edit mode, and the four sort ids map to options 0 to 3; any other id goes
        // to HomeScreenSettings, whose answer is returned.
        switch (id) {
            case R.id.edit_menu_item:
                if (isEditing()) {
                    exitEditMode2();
                } else {
                    enterEditMode();
                }
                break;

            case R.id.sort_option_free: sortBy(0); break;
            case R.id.sort_option_alphabetical: sortBy(1); break;
            case R.id.sort_option_most_used: sortBy(2); break;
            case R.id.sort_option_recently_installed: sortBy(3); break;

            default:
                return HomeScreenSettings.handleMenuItem(id);
        }
        return true;
    }

    /**
     * Loads the counter from preferences on first use, so it is never -1 once returned.
     */
    public final int getCounter() {
        loadCounters();
        return counter;
    }

    /**
     * Returns the current pane index of the view, not a count of items.
     */
    public final int getItemCount() {
        return paneView.getCurrentIndex();
    }

    /**
     * Get the current pages.
     *
     * @return The list pages.
     */
    public final Object getApps() {
        return appList.getPages();
    }

    public final boolean isEditing() {
        // Reports false before populate has created the edit controller.
        return (editController != null) ? editController.isDragging() : false;
    }

    public final boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public final void loadApps() {
        // Starts the asynchronous read of the stored layout; the result ends up in populate
        // through ReadCompletedCallback and LoadRunnable.
        pendingRead = Storage.readRoot(context, "apptray",
                new ReadCompletedCallback(this));
    }

    public final void scrollLeft() {
        // When the pane cannot move any further, the page indicator is shown instead.
        if (!paneView.scrollToNextVisual()) {
            indicator.show();
        }
    }

    public final void scrollRight() {
        if (!paneView.scrollToPreviousVisual()) {
            indicator.show();
        }
    }

    public final void reload() {
        adapter.notifyDataSetChanged();
    }

    public final void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public final void updateSortState() {
        actionBarHelper.updateSortIcon(currentSortOption());
        actionBarHelper.setEditMode(isEditing());
    }

    public final boolean consumeBackPress() {
        // The back press is consumed only while the tray is initialized and in edit mode, and edit
        // mode is then ended.
        boolean consumed = false;
        if (initialized && isEditing()) {
            consumed = true;
            exitEditMode2();
        }
        return consumed;
    }

    public final void destroy() {
        // Removes the package listener and cancels a read still in progress. Pane and indicator
        // listeners are detached only if populate ran; then the callbacks are dropped and the
        // counter is written out.
        dataSource.removeListener(controllerListener);

        if (pendingRead != null) {
            Storage.cancelTask(pendingRead);
        }

        if (initialized) {
            paneView.setOnItemClickListener(null);
            paneView.setScrollListener(null);
            paneView.setInteractionListener(null);
            indicator.setOnInactiveTimeoutListener(null);
            indicator.cancelUpdates();
        }
        callbacks = null;

        saveCounters();
    }

    public final void pause() {
        if (uninstallBadge != null) {
            uninstallBadge.pauseViews();
        }
    }

    public final void resume() {
        if (uninstallBadge != null) {
            uninstallBadge.resumeViews();
        }
        if (paneView != null) {
            paneView.invalidate();
        }
    }

    /**
     * Called once by LoadRunnable. It syncs the list with the installed apps, inflates and wires
     * the view, creates the edit controller and only then sets initialized; the list is saved on a
     * first run or when the sync changed anything.
     */
    final void populate(PagedList apps, SyncHelper.Syncable syncable, boolean firstRun) {

        appList.setPages(apps);
        // This local dirty hides the field of the same name and only decides whether to save
        // below.
        boolean dirty = SyncHelper.syncAll(syncable, appList.toList(), dataSource);
        apps.compact();

        // Replaces the stub with its inflated hierarchy, so populate can run only once per
        // controller; a second cast to ViewStub would fail.
        view = ((ViewStub)view).inflate();

        Context ctx = context;
        Resources resources = ctx.getResources();
        PaneIndicator indicator =
                (PaneIndicator)view.findViewById(R.id.apptray_pane_indicator);
        TypedValue v = new TypedValue();
        // The indicator size comes from a raw resource value read as a float.
        ctx.getResources().getValue(R.raw.pane_indicator_size, v, false);
        Bitmap leftArrow = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.home_arrow_left);
        Bitmap rightArrow = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.home_arrow_right);
        indicator.setAppearance(v.getFloat(), leftArrow, rightArrow);
        HomeScreenSettings.isLegacyFeatureOn();
        indicator.setOnInactiveTimeoutListener(new IndicatorTimeoutListener(this, indicator));
        this.indicator = indicator;
        HomeScreenSettings.setAppTrayIndicator(indicator);
        final PaneView pane = (PaneView)view.findViewById(R.id.apptray_pane_view);
        // Assigns paneView and also hands the same pane to HomeScreenSettings.
        HomeScreenSettings.setDesktopPane(this.paneView = pane);
        HomeScreenSettings.layoutAppTrayPaginator();
        pane.setOnItemClickListener(new ItemClickListener(this));
        pane.setPaneViewTouchListener(new PaneInteractionListener(this));
        TypedValue stiffness = new TypedValue();
        TypedValue damping = new TypedValue();
        // Spring stiffness and damping come from raw float resources and drive the paging
        // scroller.
        ctx.getResources().getValue(R.raw.pane_dynamics_stiffness, stiffness, false);
        ctx.getResources().getValue(R.raw.pane_dynamics_damping, damping, false);
        SpringScroller dynamics = new SpringScroller();
        dynamics.setSpring(stiffness.getFloat(), damping.getFloat());
        pane.setPaneDynamics(dynamics);

        // The margin resource is a percentage, for example 10 becomes 0.1.
        float paneSize = resources.getInteger(R.integer.pane_margin) / 100.0f;
        pane.setPaneMargin(paneSize);
        final Drawable selectedItemDrawable = resources.getDrawable(R.drawable.homescreen_menu_item_pressed);
        pane.setSelectedItemDrawable(selectedItemDrawable);
        pane.setFocusedItemDrawable(resources.getDrawable(R.drawable.focus_highlight));

        pane.setBackplate(resources.getDrawable(R.drawable.home_pane_bg));
        final int orientation = resources.getConfiguration().orientation;

        final int backplateWidthPortrait = resources.
                getDimensionPixelSize(R.dimen.apptray_backplate_width);
        final int portraitMarginLeft = pane.getPaddingLeft();
        final int portraitMarginRight = pane.getPaddingRight();
        final int portraitMarginTop = pane.getPaddingTop();
        final int portraitMarginBottom = pane.getPaddingBottom();
        final int backplateOffsetPortrait = resources.
                getDimensionPixelSize(R.dimen.apptray_backplate_offsetx);
        int marginLeft = portraitMarginLeft;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final int width = resources.getDisplayMetrics().widthPixels;
        }
        if (resources.getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            final int width = resources.getDisplayMetrics().widthPixels;
        }
        pane.setAdapter(adapter);
        pane.setScrollListener(new PaneScrollListener(this, indicator));
        pane.setVelocityThreshold(600);
        pane.setInteractionListener(interactionListener);
        Bitmap uninstallIcon = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.home_uninstall);
        int badgeOffset = ctx.getResources().getDimensionPixelOffset(
                R.dimen.apptray_uninstall_badge_offset);
        // Badge layer that draws the uninstall icon at the given offset; the code uses it as the
        // pane's renderer factory after each data change.
        uninstallBadge = new BadgedAppLayer(adapter, dataSource, uninstallIcon, badgeOffset);
        // The edit controller shares the list, adapter, grid and data source with this controller,
        // and reports drags through EditModeListener.
        AppTrayPaneController paneInteraction = new AppTrayPaneController(
                ctx, view, appList, uninstallBadge, transfer, gridLayout, adapter, dataSource);
        paneInteraction.setDragListener(new EditModeListener(this));
        editController = paneInteraction;
        editController.setReversed(rtl);
        indicator.setDoMirror(rtl);
        pane.setDoMirror(rtl);

        // First data notification, jump to page 0, and only then initialized, so saveApps below
        // can write.
        adapter.notifyDataSetChanged();
        setPosition(0);
        initialized = true;

        if (firstRun || dirty) {
            saveApps();
        }

        if (callbacks != null) {
            callbacks.update();
        }

        actionBarHelper.updateSortIcon(currentSortOption());
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * populate installs it.
     */
    private final PaneAnimationCallback interactionListener =
            new AppTrayPaneListener(this);

}
