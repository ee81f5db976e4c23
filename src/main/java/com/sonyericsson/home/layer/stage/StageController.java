package com.sonyericsson.home.layer.stage;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.SyncHelper;
import com.sonyericsson.effects.ScaleBounceEffect;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.iconcache.PackageListener;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.layer.HintInfo;
import com.sonyericsson.home.layer.HintView;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.InfoGroupListener;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.layer.PaneAnimationProvider;
import com.sonyericsson.home.transfer.TransferSource;
import com.sonyericsson.home.transfer.TransferStarter;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.xhome.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manages the stage.
 */
public final class StageController {
    // URI for reading custom stage settings.
    static final Uri stageSettingsUri =
            Uri.parse("content://com.sonyericsson.provider."
                    + "customization/settings/com.sonyericsson.home/custom_settings_stage.xml");

    /**
     * Default background image resource id.
     */
    private static int backgroundResId = 0;

    /**
     * Whether the background image was loaded or not.
     */
    private static boolean backgroundLoaded = false;

    /**
     * Context.
     */
    final Context context;

    /**
     * Transfer manager.
     */
    final TransferSource transferManager;

    /**
     * Package registry.
     */
    final PackageRegistry settingsStore;

    /**
     * Icon cache.
     */
    IconCache layoutStore;

    /**
     * Info group manager.
     */
    InfoGroupManager layerManager;

    /**
     * Pane view rendering the stage items.
     */
    PaneView paneView;

    /**
     * Renderer factory.
     */
    PaneAnimationProvider rendererFactory;

    /**
     * HintInfo to be displayed on drags.
     */
    HintInfo placeholderInfo;

    /**
     * Slot index the dragged item is put back at when an outgoing drag starts.
     */
    int dropIndex;

    /**
     * Handle for reading data.
     */
    Object readHandle;

    /**
     * Whether or not a drag is in progress.
     */
    boolean dragInProgress;

    /**
     * Whether or not the stage view has been inflated.
     */
    private boolean inflated = false;

    /**
     * Current orientation.
     */
    private boolean landscape;

    /**
     * The stage view.
     */
    public View stageView;

    /**
     * Size of slide. Orientation dependent.
     */
    private int slideDistance;

    /**
     * Item being dragged.
     */
    protected Info draggedInfo;

    /**
     * Item the dragged item was dropped onto.
     */
    Info dragTarget;

    /**
     * Whether we are waiting for user input on new folder name.
     */
    boolean awaitingFolderName;

    /**
     * Data model.
     */
    public final StageModel items;

    /**
     * Stage hint view.
     */
    public HintView hintView;

    /**
     * Stage pane adapter.
     */
    public StageAdapter adapter;

    /**
     * Callback for stage modifications.
     */
    StageCallback stageListener;

    /**
     * Data change listener.
     */
    private InfoGroupListener layerListener =
            new StageDataListener(this);

    /**
     * Listens for package changes.
     */
    private PackageListener settingsListener =
            new StageSettingsListener(this);

    /**
     * Provides information views.
     */
    private final IconViewFactory layerInfoHelper;

    /**
     * Callback for syncing the stage items.
     */
    final SyncHelper.Syncable syncCallback =
            new StageSyncCallback(this);

    /**
     * Item click listener.
     */
    private AdapterView.OnItemClickListener itemClickListener =
            new StageItemClickListener(this);

    /**
     * Item long click listener.
     */
    private AdapterView.OnItemLongClickListener itemLongClickListener =
            new StageLongClickListener(this);

    /**
     * Listens for drags targeted at the stage.
     */
    private TransferTarget dragListener =
            new StageDragListener(this);

    /**
     * Listens for outgoing drags.
     */
    TransferStarter dropListener =
            new StageDropListener(this);

    /**
     * Whether the show animation is running.
     */
    boolean showPending;

    /**
     * Animation hiding the stage.
     */
    private Animation hideAnimation;

    /**
     * Animation showing the stage.
     */
    private Animation showAnimation;

    /**
     * Slot the current drag is over.
     */
    int dropPosition;

    /**
     * Announcer for a11y events.
     */
    AccessibilityAnnouncer accessibilityHelper;

    /**
     * Creates a stage controller object.
     *
     * @param context Context used for creating content.
     * @param viewContainer Stub that is inflated into the stage view.
     * @param dragManager Current drag manager.
     * @param settingsStore Package registry.
     * @param layoutStore Icon cache.
     * @param layerInfoHelper Factory for info views.
     * @param layerManager Info group manager.
     * @param accessibilityHelper Announcer for a11y events.
     */
    public StageController(Context context, ViewStub viewContainer,
            TransferSource dragManager, PackageRegistry settingsStore,
            IconCache layoutStore, IconViewFactory layerInfoHelper,
            InfoGroupManager layerManager, AccessibilityAnnouncer accessibilityHelper) {
        // Orientation is read once. It fixes the model layout, the slide direction and the adapter
        // mode for the life of this controller.
        landscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        this.context = context;
        transferManager = dragManager;
        this.settingsStore = settingsStore;
        this.layoutStore = layoutStore;
        this.layerManager = layerManager;
        this.accessibilityHelper = accessibilityHelper;
        this.layerInfoHelper = layerInfoHelper;

        // This holds the ViewStub until initViews inflates it. Until then, paneView and adapter
        // are null.
        stageView = viewContainer;

        placeholderInfo = new HintInfo(context);

        // Load background resource id if not already loaded.
        if (!backgroundLoaded) {
            // The id is kept in static fields, so only the first controller looks it up. A value
            // of 0 means no background is set.
            backgroundResId = HomeScreenSettings.getResourceIdIfEnabled(context.getResources(),
                    "semc_home_stage_background", "drawable", "com.sonyericsson.uxp");
            backgroundLoaded = true;
        }

        layerManager.addListener(layerListener);

        int size = HomeScreenSettings.getStageTabWidth();
        int tray = HomeScreenSettings.getAppTrayLayoutSize();
        // The model uses the same tab width and tray size that StagePaneView uses for its insets.
        items = new StageModel(landscape, size, tray);
        // Distance that hideAnimation and showAnimation translate the stage.
        slideDistance = HomeScreenSettings.getStageLayoutSize();
        // This package listener is removed again in onDestroy.
        this.settingsStore.addListener(settingsListener);
        // Kept here so refreshFolder and the drag listeners can cache effects. It is handed to
        // paneView in initViews.
        rendererFactory = new NoOpStageLayer();
    }

    /**
     * Runs once the stored or default list is ready. It syncs items with the package registry,
     * inflates the stage and builds the adapter. It must run only once, because afterwards
     * stageView is no longer a ViewStub and the cast would throw.
     */
    void initViews(ArrayList<Info> list, boolean modified) {
        this.items.setItems(list);
        boolean infoRemoved =
                SyncHelper.syncItems(
                        syncCallback, items.getItems(), this.settingsStore);
        stageView = ((ViewStub)stageView).inflate();

        // An id of 0 leaves the layout's own background image.
        if (backgroundResId != 0) {
            ((ImageView)stageView.findViewById(R.id.stage_bg_view))
                    .setImageResource(backgroundResId);
        }
        paneView = (PaneView)stageView.findViewById(R.id.stage_paneview);
        HomeScreenSettings.onStageIdle();

        paneView.setOnItemClickListener(itemClickListener);
        paneView.setOnItemLongClickListener(itemLongClickListener);
        // Stored as a WeakReference, so the tag alone does not keep the drag listener reachable.
        paneView.setTag(TransferView.TAG_KEY, new WeakReference<TransferTarget>(dragListener));
        paneView.setRendererFactory(rendererFactory);
        paneView.setSelectedItemDrawable(
                context.getResources().getDrawable(R.drawable.homescreen_menu_item_pressed));
        paneView.setFocusedItemDrawable(
                context.getResources().getDrawable(R.drawable.focus_highlight));
        paneView.setPreferExternalFocus(true);
        paneView.setRejectPaddingTouch(true);

        paneView.setPaneViewTouchListener(new StagePaneTouchListener(this));
        HomeScreenSettings.bindStageViews(stageView);
        View hint = stageView.findViewById(R.id.stage_hintview);
        HomeScreenSettings.setViewStageHeight(hint);
        hintView = (HintView)hint;
        hintView.setHintType(1);

        // Landscape slides along x and portrait along y. For example, in portrait with
        // slideDistance=120, hide moves from y 0 to 120 and show moves from 120 to 0.
        int xSize = landscape ? slideDistance : 0;
        int ySize = landscape ? 0 : slideDistance;
        hideAnimation = new TranslateAnimation(0, xSize, 0, ySize);
        hideAnimation.setInterpolator(new AccelerateInterpolator(2.5f));
        hideAnimation.setDuration(150);
        hideAnimation.setAnimationListener(new HideAnimationListener(this));
        showAnimation = new TranslateAnimation(xSize, 0, ySize, 0);
        showAnimation.setInterpolator(new DecelerateInterpolator(2.5f));
        // Show waits 75 ms and then runs 150 ms, so it ends 225 ms after start. Hide starts at
        // once.
        showAnimation.setStartOffset(75);
        showAnimation.setDuration(150);
        showAnimation.setAnimationListener(new ShowAnimationListener(this));

        layoutStore.refreshShortcuts(items.getItems());

        adapter = new StageAdapter(context, items, layerInfoHelper, landscape);
        paneView.setAdapter(adapter);
        // Must be set before saveStage below, because saveStage writes nothing until inflated.
        inflated = true;

        // Saves when the list came from defaults or when sync removed items.
        if (modified || infoRemoved) {
            saveStage();
        }

        if (stageListener != null) {
            stageListener.onDragStart();
        }
    }

    /**
     * Does nothing before inflation or in safe mode. It writes the whole item list under root
     * "stage" with version 1, the only version LoadStageRunnable reads back.
     */
    void saveStage() {
        if (inflated) {
            if (!settingsStore.isSafeMode()) {
                Root root = new Root("stage");
                root.putInt("version", 1);

                ArrayList<Info> model = items.getItemList();
                root.addChild(model.getClass(), NodeManager.toNode(model));

                Storage.writeRoot(context, root);
            }
        }
    }

    /**
     * Gets the bounds for the item in that slot. Returned bounds will be in global coordinates.
     *
     * @param index Index to check.
     * @param bounds Bounds to return bounds in.
     */
    public void getItemRect(int index, Rect bounds) {
        // The position is mapped to a model index first. Slot bounds are relative to the pane
        // content, so the view's screen position and padding are added. For example, a pane at
        // y=600 with paddingTop=40 and a slot top of 10 gives 650.
        items.getSlotBounds(items.getIndexForPosition(index), bounds);
        int[] viewPos = { 0, 0 };
        paneView.getLocationOnScreen(viewPos);
        bounds.offset(viewPos[0], viewPos[1]);
        bounds.offset(paneView.getPaddingLeft(), paneView.getPaddingTop());
    }

    /**
     * Refreshes the info in the stage if stage contains it.
     *
     * @param info Info to refresh.
     */
    public void updateInfo(Info info) {
        // The adapter is null until initViews has run.
        if (items.containsItem(info) && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the folder if stage contains it.
     *
     * @param group Info to refresh.
     */
    public void updateGroup(InfoGroup group) {
        final int index = items.indexOfItem(group);
        if (index != -1) {
            group.refresh();
            // The regular change animation is skipped, and a bounce is played on the folder's slot
            // instead.
            rendererFactory.skipNextAnimation();
            rendererFactory.cacheAnimation(new ScaleBounceEffect(), index);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the callback for stage events. Used by the tab controller.
     *
     * @param listener The listener
     */
    public void setStageListener(StageCallback listener) {
        stageListener = listener;
    }

    /**
     * The object must be an ArrayList of Info. It is treated as unmodified, so it is saved only if
     * sync removes items.
     */
    public void loadItems(Object items) {
        initViews((ArrayList<Info>)items, false);
    }

    /**
     * Requests the stage be hidden. Actual hiding is asynchronous.
     *
     * @param animated Whether to display an animation.
     */
    public void hideStage(boolean animated) {
        // Acts while the stage is visible or a show animation is still pending, so a hide can
        // interrupt a show.
        if (stageView.getVisibility() == View.VISIBLE || showPending) {
            stageView.clearAnimation();
            if (animated) {
                // Cleared so ShowAnimationListener does not make the view visible when the
                // interrupted show ends.
                showPending = false;
                stageView.startAnimation(hideAnimation);
            } else {
                stageView.setVisibility(View.GONE);
            }
            // Touch is locked as soon as the hide is requested, before any animation finishes.
            paneView.setTouchLocked(true);
        }
    }

    /**
     * Gets the rect of the icon view for the info ID.
     *
     * @param infoId Info identifier
     * @param rect The Rect to update.
     *
     * @return True if the rect was successfully set. False if the info ID was not found.
     */
    public boolean getIconRect(long infoId, Rect rect) {
        // Returns false when the pane has no view for this id.
        View view = paneView.getViewForId(infoId);
        if (view != null) {
            View imageView = view.findViewById(R.id.icon_image);
            if (imageView != null) {
                imageView.getGlobalVisibleRect(rect);
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the stage item list.
     *
     * @return The list
     */
    public Object getItems() {
        // Returns the same list that saveStage writes.
        return items.getItemList();
    }

    /**
     * Requests the stage be shown. Actual showing is asynchronous.
     *
     * @param animated Whether to display an animation.
     */
    public void showStage(boolean animated) {
        // Acts while the stage is gone or still running the hide animation, so a show can reverse
        // a hide in progress.
        if (stageView.getVisibility() == View.GONE
                || stageView.getAnimation() == hideAnimation) {
            stageView.clearAnimation();
            if (animated) {
                // ShowAnimationListener sets VISIBLE at the end of the animation only while this
                // flag is true.
                showPending = true;
                stageView.startAnimation(showAnimation);
            } else {
                stageView.setVisibility(View.VISIBLE);
            }
            // Touch is unlocked at request time, before the animation ends.
            paneView.setTouchLocked(false);
        }
    }

    /**
     * Checks whether the stage is waiting for a folder name to be entered.
     *
     * @return Whether keyboard strokes and back key presses should go to the folder creation
     *         callback's dialog.
     */
    public boolean isAwaitingFolderName() {
        return awaitingFolderName;
    }

    /**
     * Request the stage controller to load stage state from storage.
     */
    public void loadFromStorage() {
        // The handle is kept so onDestroy can cancel the read. LoadStageRunnable clears it when
        // the read completes.
        readHandle = Storage.readRoot(context, "stage",
                new StageReadCallback(this));
    }

    /**
     * Requests the stage to refresh its contents.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the package and data listeners and cancels a pending read.
     */
    public void onDestroy() {
        settingsStore.removeListener(settingsListener);
        layerManager.removeListener(layerListener);
        if (readHandle != null) {
            Storage.cancelTask(readHandle);
        }
    }

    /**
     * Requests focus for the stage pane view.
     *
     * @return True if the pane view could acquire focus.
     */
    public boolean requestStageFocus() {
        // Returns false before initViews has created the pane view.
        return paneView != null ? paneView.requestFocus() : false;
    }
}
