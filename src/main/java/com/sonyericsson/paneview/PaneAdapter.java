package com.sonyericsson.paneview;

import android.widget.ListAdapter;

/**
 * A {@link ListAdapter} that also describes panes.
 */
public interface PaneAdapter extends ListAdapter {

    /**
     * Each pane determines if it is clickable or not.
     *
     * @param position The position of the View.
     * @return True if the View is disabling clickability, false otherwise.
     * @see #isEnabled(int)
     */
    boolean isPaneFixed(int position);

    /**
     * Returns the number of panes.
     *
     * @return number of panes.
     */
    int getPaneCount();

    /**
     * Fills in the pane information for the item at the given position.
     *
     * @param position - position of the item.
     * @param info - object receiving the pane information.
     */
    void fillPaneInfo(int position, PaneInfo info);

}
