package com.sonyericsson.paneview;

/**
 * Interface that provides notification of views that should be notified about removed or added view
 * from PaneView
 */
public interface PaneUpdateCallback {

    /**
     * Called if pane set changed position or have number of items
     */
    void onPanesChanged();

}
