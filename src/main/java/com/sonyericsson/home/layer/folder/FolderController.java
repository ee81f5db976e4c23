package com.sonyericsson.home.layer.folder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sonyericsson.home.bidi.Utils;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.InfoGroupListener;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.layer.PaneAnimationProvider;
import com.sonyericsson.home.transfer.TransferSource;
import com.sonyericsson.home.transfer.TransferStarter;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.xhome.R;

/**
 * Manages the currently expanded folder. There is never more
 * than one folder expanded. Each folder is built from an InfoGroup.
 */
public final class FolderController implements View.OnHoverListener {

    /**
     * Scroll step used while the folder scrolls automatically.
     */
    static final float SCROLL_STEP = (1.0f / 50.0f);

    final FolderPresenter folderPresenter;
    final InfoGroupManager infoSource;
    final FolderLayout folderLayout;
    /**
     * Null until FolderInitializer runs once the model is ready.
     */
    PaneView paneView;
    /**
     * The bridge is created during field initialization and holds this controller.
     */
    private FolderPresenterHost presenterHost = new FolderBridge(this);
    /**
     * Null until FolderInitializer runs. FolderBridge.invalidate checks for this.
     */
    FolderAdapter adapter;
    /**
     * Posted to paneView by FolderBridge.setScrollDirection, and uses the sign of scrollStep.
     */
    Runnable scrollRunnable = new FolderScrollRunnable(this);
    float scrollStep;
    final Context context;
    /**
     * Null until FolderInitializer runs. release() checks for this.
     */
    TextView titleView;
    TransferSource dragSource;
    IconCache iconCache;
    AccessibilityAnnouncer accessibility;
    /**
     * Limits the close hint to one per hover entry.
     */
    private boolean announced = false;

    /**
     * Handles the start and cancellation of transfers from the folder.
     */
    TransferStarter transferListener = new FolderDragListener(this);

    /**
     * Transfer target attached to the pane view.
     */
    TransferTarget transferCallback = new FolderDropTarget(this);

    /**
     * Listener set on the grid locator.
     */
    ChangeListener dropListener = new FolderInvalidator(this);

    /**
     * Listens for group events from the model.
     */
    InfoGroupListener adapterListener = new FolderGroupListener(this);

    /**
     * Click listener for the folder layer and the folder title.
     */
    View.OnClickListener clickListener = new FolderClickListener(this);

    /** Click listener. */
    AdapterView.OnItemClickListener itemClickListener = new FolderItemClickListener(this);

    /** Long Click listener. */
    AdapterView.OnItemLongClickListener itemLongClickListener = new FolderItemLongClickListener(this);

    /**
     * Creates a new folder controller with a view (the folder layer)
     * where the open folder will be shown as a popup when the folder
     * is opened.
     * @param context the context
     * @param layout the top view containing the folder layer
     * @param dragSource the transfer controller for drag-n-drop
     * @param views the icon panel view creator
     * @param model the active folder and group model
     * @param iconCache to load and store cached icons in
     * @param accessibility the utility for accessibility support.
     */
    public FolderController(Context context,
            View layout,
            TransferSource dragSource,
            IconViewFactory views,
            InfoGroupManager model,
            IconCache iconCache,
            AccessibilityAnnouncer accessibility) {
        this.context = context;
        folderLayout = (FolderLayout) layout.findViewById(R.id.folder_layer);
        this.dragSource = dragSource;
        infoSource = model;
        this.iconCache = iconCache;
        this.accessibility = accessibility;
        // One FolderModel is shared by the grid, the presenter, the initializer and the adapter,
        // so they all see the same open group.
        FolderModel groups = new FolderModel();
        Resources res = this.context.getResources();
        FolderGrid locator = new FolderGrid(groups,
                res.getDimensionPixelSize(R.dimen.folder_cell_width),
                res.getDimensionPixelSize(R.dimen.folder_cell_height),
                Utils.isRtl(this.context));
        PaneAnimationProvider renderers = new PaneAnimationProvider();
        folderPresenter = new FolderPresenter(presenterHost, groups, locator, model, renderers);
        // The rest of the wiring waits until the model is ready. Until then, paneView, adapter and
        // titleView are null.
        model.runWhenReady(new FolderInitializer(this, views, groups, locator, renderers));
    }

    /**
     * Does nothing.
     */
    public static void noop() {
    }

    /**
     * Closes the currently open folder. This is a no-op if no folder is open.
     */
    public void closeFolder() {
        if (folderPresenter.isAnimating()) {
            folderPresenter.animateClose(true);
        }
    }

    /**
     * Invalidates the folder if the specified item is in the folder.
     * @param info the info object
     */
    public void updateInfo(Info info) {

        // Only refreshes when the changed item belongs to the open folder.
        if (folderPresenter.isOpen() && folderPresenter.containsInfo(info)) {
            folderPresenter.invalidateIfOpen();
        }
    }

    /**
     * Opens a group as a folder.
     * @param group the group to open
     * @param bounds the source rectangle for the animation
     * @param scaleAnimation true to play open/close animation.
     */
    public void openFolder(InfoGroup group, Rect bounds, boolean scaleAnimation) {
        folderPresenter.open(group, bounds, scaleAnimation);
    }

    /**
     * Set the listener for folder updates.
     * @param listener the folder listener
     */
    public void setTitle(FolderListener listener) {
        folderPresenter.setListener(listener);
    }

    /**
     * Closes the currently open folder and hides the folder frame.
     * This is a folder no-op if no folder is open.
     * @param showAnimation true to animate the folder closing
     */
    public void hideFolder(boolean showAnimation) {
        folderPresenter.close(showAnimation);
    }

    /**
     * Returns the group currently expanded.
     * @return the open group, or null is no group is open
     */
    public InfoGroup getGroup() {
        return folderPresenter.getGroup();
    }

    /**
     * Enables or disables drag-and-drop.
     * @param enable true to enable drag-and-drop
     */
    public void setDragEnabled(boolean enable) {
        folderPresenter.setAnimating(enable);
    }

    /**
     * @return true if a folder is open
     */
    public boolean isOpen() {
        return folderPresenter.isOpen();
    }

    /**
     * @return true if a folder is open or animating closed
     */
    public boolean isVisible() {
        return folderPresenter.isAnimating();
    }

    /**
     * Invalidates the folder if a folder is open.
     */
    public void reload() {
        if (folderPresenter.isOpen()) {
            folderPresenter.invalidateIfOpen();
        }
    }

    /**
     * Called to free unused views in the folder popup to allow garbage
     * collection.
     */
    public void release() {
        // Undoes the registrations made in FolderInitializer. The null checks cover the case where
        // it has not run yet.
        infoSource.removeListener(adapterListener);
        folderLayout.setOnClickListener(null);
        if (titleView != null) {
            titleView.setOnClickListener(null);
        }
        if (paneView != null) {
            paneView.setOnItemClickListener(null);
            paneView.setOnItemLongClickListener(null);
        }
    }

    /**
     * Gives focus to the folder.
     * @return true if the folder took focus
     */
    public boolean requestFolderFocus() {
        return presenterHost.requestFocus();
    }

    /**
     * Called when the user hovers over a view.
     *
     * {@inheritDoc}
     */
    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        // With accessibility off, false is returned, and the hover is not consumed.
        if (accessibility.isEnabled()) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_HOVER_ENTER) {
                // A new hover entry allows the hint again.
                announced = false;
            }
            // The hint is only given while the folder layer is shown.
            boolean isVisible = (folderLayout.getVisibility() == View.VISIBLE);
            if (!announced && isVisible) {
                View folderView = folderLayout.getFolderView();
                if (folderView != null) {
                    Rect frame = new Rect();
                    // getHitRect gives bounds in folderLayout's coordinates. The test treats the
                    // event position as being in that same space.
                    folderView.getHitRect(frame);
                    boolean hit = frame.contains((int) motionEvent.getX(), (int) motionEvent.getY());
                    if (!hit) {
                        // Hint to user how to close the folder
                        String message = context.getString(
                                R.string.home_accessibility_folder_tapped_to_be_closed);
                        accessibility.sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED, message);
                        announced = true;
                        // Consumes the hover event once the hint has been sent.
                        return true;
                    }
                }
            }

        }
        return false;
    }
}
