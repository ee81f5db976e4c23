/*
 * Hides the stage view when the slide-out animation ends, so the view ends up GONE and not merely
 * translated; start and repeat events are ignored.
 */
package com.sonyericsson.home.layer.stage;

import android.view.View;
import android.view.animation.Animation;

/**
 * Listens for the end of the hide animation.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    final StageController stage;

    HideAnimationListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // NOOP
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        stage.stageView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // NOOP
    }
}
