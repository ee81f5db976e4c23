package com.sonyericsson.paneview;

import android.view.View;

/**
 * Interface that provides notification of View attaching and detaching from {@link PaneView} to external modules
 */
public interface PaneViewCallback {

    /**
     * Called when View is being attached to the PaneView
     * @param index Index of the View corresponding to PaneAdapter
     * @param itemView View that is being attached
     */
    void onViewAttached(int index, View itemView);

    /**
     * Called after View is being detached from the PaneView
     * @param index Index of the View corresponding to PaneAdapter
     * @param itemView View that is being detached
     */
    void onViewDetached(int index, View itemView);

}
