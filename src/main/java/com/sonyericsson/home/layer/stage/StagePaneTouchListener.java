/*
 * Forwards pane taps to the stage callback, onFinish for a click and onDragEnd for a long press,
 * and then stops parents from intercepting the rest of the gesture.
 */
package com.sonyericsson.home.layer.stage;

import com.sonyericsson.paneview.PaneClickListener;

/**
 * Listener class that triggers callbacks on touch screen events.
 */
final class StagePaneTouchListener implements PaneClickListener {
    final StageController stage;

    StagePaneTouchListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onPaneTouch(int pane, int position) {
        // NOOP
    }

    @Override
    public void onPaneClick(int pane, int position) {
        if (stage.stageListener != null) {
            stage.stageListener.onFinish();
            stage.paneView.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onPaneLongClick(int pane, int position) {
        // A long press is reported as consumed only when a callback exists to handle it.
        boolean consume = false;
        if (stage.stageListener != null) {
            stage.stageListener.onDragEnd();
            stage.paneView.requestDisallowInterceptTouchEvent(true);
            consume = true;
        }
        return consume;
    }
}
