package com.sonyericsson.home.layer.apptray;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.grid.CellRect;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.paneview.PaneAdapter;
import com.sonyericsson.paneview.PaneInfo;
import com.sonyericsson.util.AccessibilityAnnouncer;
import com.sonyericsson.xhome.R;

import java.util.HashSet;
import java.util.Set;

/**
 * The AppTrayAdapter builds and configures elements inside it's PaneView.
 */
public final class AppTrayAdapter extends BaseAdapter implements PaneAdapter {

    private ReorderablePages appList;
    private boolean singleLineLabels;
    private AccessibilityAnnouncer uninstallChecker;
    private IconViewFactory layer;
    private CellGrid gridMetrics;
    /**
     * Reused output buffer for appList.getPosition. [0] is used as the element index, and [1] as
     * the cell number within the page.
     */
    private int[] scratchPosition = new int[2];
    /**
     * Reused on every fillPaneInfo call instead of allocating a new rect.
     */
    private CellRect gridPosition = new CellRect();
    private LayoutInflater inflater;
    private IndexAcceptor filter;
    private boolean reversed;
    private int iconOffset;
    /**
     * Membership depends on Info equality. Markings stay until clearUninstallable is called.
     */
    private final Set uninstallableItems = new HashSet();

    /**
     * AppTrayAdapter constructor. Will listen to changes in the underlying ReorderablePages.
     * @param context a Context
     * @param appl a ReorderablPages representing the data
     * @param lyr an {@link IconViewFactory} used to bind to views.
     * @param grid a {@link CellGrid} for determining positions
     * @param accessibilityAnnouncer a class which will make announcements if accessibility is on
     */
    public AppTrayAdapter(final Context context, final ReorderablePages appl,
            final IconViewFactory lyr, final CellGrid grid,
            final AccessibilityAnnouncer accessibilityAnnouncer) {
        appList = appl;
        // Registered here so that changes to the model reach this adapter.
        appList.addListener(new AdapterNotifier(this));
        layer = lyr;
        gridMetrics = grid;
        uninstallChecker = accessibilityAnnouncer;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Sets the acceptor deciding which elements are enabled; null enables all elements.
     * @param acceptor the accepter to use
     */
    public void setFilter(final IndexAcceptor acceptor) {
        filter = acceptor;
        // Refreshes the views so the enabled state of every item is evaluated again.
        notifyDataSetChanged();
    }

    /**
     * Defines the displayed order. When not reversed order will match the order of elements
     * in the underlying ReorderablePages, all elements in order left to right. Top to bottom.
     * Reversed order means that elements are filled from right to left. Top to bottom.
     * @param reverseOrder true if the order should be reversed
     */
    public void setReversed(final boolean reverseOrder) {
        // Takes effect the next time fillPaneInfo runs; no refresh is triggered here.
        reversed = reverseOrder;
    }

    /**
     * Will allow labels to be single line only.
     */
    public void enableSingleLineLabels() {
        singleLineLabels = true;
    }

    /**
     * Set an amount of blank icons to appear at the beginning of this adapter. This will not
     * affect the element-count but will instead shift the reported indexes.
     * @param count the amount of blank icons at the beginning
     */
    public void setIconOffset(final int count) {
        // Only added to dst.index in fillPaneInfo; getCount and getView are unaffected.
        iconOffset = count;
    }

    /**
     * Replicates the behaviour of getItem() but returns the non-primitive ActivityInfo object.
     * @param position the element index within the adapter
     * @return the ActivityInfo at the position or null if not an activity
     */
    public ActivityInfo getActivityInfo(final int position) {
        return appList.getItem(position);
    }

    /**
     * Mark the info object as uninstallable. This is used to show an accessibility message
     * if one is present when the object is bound to a view.
     * Use {@link #clearUninstallable()} to reset the markings
     * @param info the object to be marked
     */
    public void markUninstallable(final Info info) {
        uninstallableItems.add(info);
    }

    /**
     * Will reset the uninstallable-marking.
     */
    public void clearUninstallable() {
        uninstallableItems.clear();
    }

    @Override
    public int getPaneCount() {
        return appList.getPageCount();
    }

    @Override
    public boolean isPaneFixed(final int pageIndex) {
        return false;
    }

    @Override
    public void fillPaneInfo(final int pageIndex, final PaneInfo dst) {

        // Maps a cell number to a pixel rect. With 4 columns, cell 6 is row 1, column 2, or column
        // 1 when reversed (4 - 2 - 1).
        appList.getPosition(pageIndex, scratchPosition);
        final int items = scratchPosition[1];

        if (!reversed) {
            // gridSize.column must be non-zero, since it is used as a divisor.
            gridPosition.column = items % gridMetrics.gridSize.columns;
        } else {
            gridPosition.column = gridMetrics.gridSize.columns
                    - (items % gridMetrics.gridSize.columns) - 1;
        }

        gridPosition.row = items / gridMetrics.gridSize.columns;
        gridPosition.columnSpan = 1;
        gridPosition.rowSpan = 1;

        gridMetrics.toPixelRect(gridPosition, dst.bounds);

        dst.index = scratchPosition[0] + iconOffset;
    }

    @Override
    public int getCount() {
        return appList.getCount();
    }

    @Override
    public Object getItem(final int position) {
        return getActivityInfo(position);
    }

    @Override
    public long getItemId(final int position) {
        // hasStableIds returns true on the basis of these ids. The item at position must be
        // non-null here, whereas getView tolerates a null item.
        return appList.getItem(position).getId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // Stays null for positions that hold no ActivityInfo.
        View v = null;

        final ActivityInfo item = getActivityInfo(position);
        if (item != null) {
            // A recycled view is rebound instead of being inflated again.
            final View view = convertView != null ? convertView : inflater.inflate(
                    com.sonyericsson.xhome.R.layout.apptray_icon, null);

            v = com.quadania.preferences.HomeScreenSettings.configureAppTrayIcon(layer.bindActivity(item,
                    view));

            final TextView labelView = (TextView)v.findViewById(R.id.icon_label);
            // Labels may use two lines unless enableSingleLineLabels was called; that flag is
            // never cleared.
            if (!singleLineLabels) {
                labelView.setSingleLine(false);
                labelView.setMaxLines(2);
            }

            // The description changes only for marked items while the announcer is enabled. The
            // format string receives the existing description as its argument.
            if (uninstallChecker.isEnabled() && uninstallableItems.contains(item)) {
                final CharSequence desc = v.getContentDescription();
                if (desc != null) {
                    v.setContentDescription(String.format(v.getContext().getString(
                            R.string.home_accessibility_uninstallable_item_tapped), desc));
                }
            }
        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(final int position) {
        // With no filter, every item is enabled.
        return filter != null ? filter.accepts(position) : true;
    }
}
