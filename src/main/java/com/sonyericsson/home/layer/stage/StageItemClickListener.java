/*
 * Forwards a tap on a stage item to the callback's onItemDrop with the tapped info and its adapter
 * index; taps are ignored while no callback is set.
 */
package com.sonyericsson.home.layer.stage;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click listener.
 */
final class StageItemClickListener implements AdapterView.OnItemClickListener {
    final StageController stage;

    StageItemClickListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onItemClick(AdapterView pane, View item, int alignerIndex, long rowId) {
        if (stage.stageListener != null) {
            stage.stageListener.onItemDrop(stage.adapter.getInfo(alignerIndex), alignerIndex);
        }
    }
}
