package com.sonyericsson.home.layer.apptray;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.home.iconcache.PackageRegistry;
import com.sonyericsson.home.transfer.TransferSource;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.home.transfer.TransferView;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.xhome.R;

import java.lang.ref.WeakReference;

/**
 * AppTrayPaneController handles UI-interaction inside the PaneView and will turn long clicks
 * to drag/drop and uninstalls.
 */
public final class AppTrayPaneController {
	/**
	 * These fields are package-private because the listeners and handlers in this package read and
	 * write them directly.
	 */
	int badgeOffset;
	AppTrayDragListener dragListener;
	AppTrayAdapter adapter;
	PackageRegistry badgeInfo;
	PaneView paneView;
	boolean dragging;
	int leftMargin;
	int rightMargin;
	int nudgeOffset;
	int switchDuration;
	int itemWidth;
	int itemHeight;
	Rect bounds = new Rect();
	ReorderablePages appModel;
	BadgedAppLayer rendererFactory;
	private TransferSource transferController;
	CellGrid gridMetrics;
	boolean reversed;
	int currentPage;
	private AdapterView.OnItemLongClickListener dragStartListener;
	private AdapterView.OnItemLongClickListener uninstallListener;
	private IndexAcceptor swapFilter;
	private TransferTarget dragHandler;

    /**
     * Configures a PaneController.
     * @param context a Context
     * @param apptrayView a View hosting the PaneView
     * @param pagedAppModel a Model holding the pages
     * @param layer a BadgedAppLayer which can contextually render elements above the regular icons
     * @param transferCtrl a TransferController to handle DnD
     * @param grid a CellGrid to determine positions and sizes
     * @param trayAdapter an Adapter instance to bind data to views
     * @param badgeInfo a registry deciding which items may be placed
     */
	public AppTrayPaneController(final Context context, final View apptrayView, //NO_UCD
			final ReorderablePages pagedAppModel, final BadgedAppLayer layer, //NO_UCD
			final TransferSource transferCtrl, final CellGrid grid, final AppTrayAdapter trayAdapter, //NO_UCD
			final PackageRegistry badgeInfo) { //NO_UCD

		paneView = (PaneView)apptrayView.findViewById(R.id.apptray_pane_view);
		appModel = pagedAppModel;
		rendererFactory = layer;
		transferController = transferCtrl;
		gridMetrics = grid;
		adapter = trayAdapter;
		this.badgeInfo = badgeInfo;

        // All four dimensions are pixel offsets; the margins and nudgeOffset define the edge zones
        // used for auto-scroll in DragMoveHandler.
        badgeOffset = context.getResources().getDimensionPixelOffset(
                R.dimen.apptray_uninstall_badge_offset);
        leftMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.apptray_pane_switch_margin_left);
        rightMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.apptray_pane_switch_margin_right);
        nudgeOffset = context.getResources().getDimensionPixelOffset(
                R.dimen.apptray_pane_switch_nudge_offset);
        // Minimum delay in milliseconds between automatic page switches while dragging.
        switchDuration = context.getResources().getInteger(R.integer.min_pane_switch_duration);

		// LongClickDragStarter measures drag views to exactly this size.
		itemWidth = com.quadania.preferences.HomeScreenSettings.getStageCellWidth();
		itemHeight = com.quadania.preferences.HomeScreenSettings.getStageCellHeight();

        // Each listener is created once and swapped in by setDragMode; each keeps a reference back
        // to this controller.
        dragStartListener = new LongClickDragStarter(this, transferCtrl);
        uninstallListener = new UninstallLongClickListener(this, transferCtrl);
        swapFilter = new UninstallableItemFilter(this);

        dragHandler = new DragMoveHandler(this);

		// The view tag holds the handler only weakly, so it is kept alive by the dragHandler
		// field.
		paneView.setTag(TransferView.TAG_KEY, new WeakReference(dragHandler));
		paneView.setOnItemLongClickListener(dragStartListener);
		paneView.setRendererFactory(layer);
	}

    /**
     * The view bounds are needed by some subsystems.
     * @param viewBounds the bounds to use.
     */
	public void setBounds(final Rect viewBounds) {
		// The values are copied, so later changes to the caller's Rect have no effect.
		this.bounds.set(viewBounds);
	}

	/**
	 * Define a listener which will be made aware of drag-starts and completions.
	 * @param listener the listener to hold a reference to
	 */
	public void setDragListener(final AppTrayDragListener listener) {
		dragListener = listener;
	}

	/**
	 * Define whether page-order and element-order is reversed or not.
	 * @param reverse true if data is filling from right-to-left and top-to-bottom
	 */
	public void setReversed(final boolean reverse) {
		// Kept separately from AppTrayAdapter.setReversed. Both flags should match, because slot
		// math here and cell placement there each read their own flag.
		reversed = reverse;
	}

	/**
	 * Enable or disable the drag-mode.
	 * @param enabled should be set to true to enable the drag mode
	 * @param showBadge whether or not to display trash-can badge
	 */
	public void setDragMode(final boolean enabled, final boolean showBadge) {
		// With the badge shown, long clicks do nothing and the filter disables items it rejects.
		// Without it, long clicks go to the uninstall listener.
		if (enabled) {
			if (showBadge) {
				//Display swap targets instead
				paneView.setOnItemLongClickListener(null);
				adapter.setFilter(swapFilter);
			} else {
				paneView.setOnItemLongClickListener(uninstallListener);
			}

			// The alternate view is used exactly when no badge is shown.
			rendererFactory.setAlternateView(showBadge ? false : true);
			paneView.setEnableStandardRenderers(true);
		} else {
			// Leaving drag mode restores the normal long click, cancels any transfer in progress,
			// and clears the filter so all items are enabled again.
			paneView.setOnItemLongClickListener(dragStartListener);
			transferController.cancelTransfer();
			paneView.cancelLongPress();
			paneView.setEnableStandardRenderers(false);
			rendererFactory.stopViews();
			adapter.setFilter(null);
		}

		// Set last. DragMoveHandler accepts transfers only while this is true.
		dragging = enabled;
	}

	/**
	 * @return true if in drag-mode
	 */
	public boolean isDragging() {
		return dragging;
	}
}
