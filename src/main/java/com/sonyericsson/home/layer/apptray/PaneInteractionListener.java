/*
 * Pane touch listener that ignores touches and clicks and reports every long click as not handled
 * by returning false.
 */
package com.sonyericsson.home.layer.apptray;

import com.sonyericsson.paneview.PaneClickListener;

final class PaneInteractionListener implements PaneClickListener {

    @Override
    public void onPaneTouch(int x, int y) {

    }

    @Override
    public void onPaneClick(int x, int y) {

    }


    @Override
    public boolean onPaneLongClick(int x, int y) {
        return false;
    }

    PaneInteractionListener(AppTrayController controller) {
        owner = controller;
    }
    final AppTrayController owner;
}
