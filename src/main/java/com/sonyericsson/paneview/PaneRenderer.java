package com.sonyericsson.paneview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * An overlay that takes over drawing of the whole {@link PaneView}, set with
 * {@link PaneView#setOverlay(PaneRenderer)}. The pane view lays every item out into it once, and
 * then, frame by frame, hands it the views of the items it draws.
 */
public interface PaneRenderer {

    /**
     * @return true once setup is done and the overlay draws the pane view
     */
    boolean isAnimating();

    /**
     * Takes the size of the pane view before items are laid out into the overlay.
     *
     * @return false if the overlay cannot lay out in that size; it is then released
     */
    boolean onMove(int width, int height);

    /**
     * Records an adapter item at its laid-out bounds, in pane view coordinates.
     */
    void layoutItem(Object item, Rect bounds);

    /**
     * Called after every item was laid out: finishes setup.
     */
    void reset();

    /**
     * Releases the overlay: it is no longer used by the pane view.
     */
    void prepare();

    /**
     * Steps the overlay's motion once per frame, before drawing.
     */
    void finish();

    /**
     * Gives the bounds the overlay draws the item in this frame.
     *
     * @return true if the overlay draws the item
     */
    boolean isInside(Object item, Rect out);

    /**
     * Supplies the view of an item drawn in this frame.
     */
    void attachView(Object item, View view);

    /**
     * Draws the overlay.
     *
     * @return true if more frames are needed
     */
    boolean draw(Canvas canvas);
}
