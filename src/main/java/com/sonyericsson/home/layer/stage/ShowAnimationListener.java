/*
 * Makes the stage visible when the slide-in animation ends, but only while showPending is still
 * set; hideStage clears that flag, so a show interrupted by a hide stays hidden.
 */
package com.sonyericsson.home.layer.stage;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens for the end of the show animation.
 */
final class ShowAnimationListener implements Animation.AnimationListener {
    final StageController stage;

    ShowAnimationListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // NOOP
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (stage.showPending) {
            stage.stageView.setVisibility(View.VISIBLE);
            stage.showPending = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NOOP
    }
}
