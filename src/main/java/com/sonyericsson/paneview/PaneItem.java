package com.sonyericsson.paneview;

/**
 * PaneItem - a pane item with its adapter position, id and visibility.
 */
final class PaneItem extends RecycledItem {
    protected boolean visible = true;
    /**
     * itemId and position are the values passed to click and long-click listeners.
     */
    long itemId;
    int position;
}
