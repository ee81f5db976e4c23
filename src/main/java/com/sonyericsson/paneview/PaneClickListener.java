package com.sonyericsson.paneview;

/**
 * Interface to get info on how to handle click events
 * that are not related to any view.
 *
 */
public interface PaneClickListener {

    /**
     * Informs the listener that the user clicked in
     * a place that's not occupied by a child view.
     *
     * @param x - the X coordinate of the click that will be let through.
     * @param y - the Y coordinate of the click that will be let through.
     */
    void onPaneClick(int x, int y);

    /**
     * Informs the listener that the user touched in a place that's not occupied
     * by a child view.
     *
     * @param x - the X coordinate of the touch that will be let through.
     * @param y - the Y coordinate of the touch that will be let through.
     */
    void onPaneTouch(int x, int y);

    /**
     * Informs the listener that the user long clicked in a place that's not occupied by a
     * child view.
     *
     * @param x - the X coordinate of the click that will be let through.
     * @param y - the Y coordinate of the click that will be let through.
     * @return True if the long click was handled, false otherwise.
     */
    boolean onPaneLongClick(int x, int y);
}
