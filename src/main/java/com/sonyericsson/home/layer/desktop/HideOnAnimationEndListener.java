/*
 * Animation listener that makes the controller's action bar invisible once an animation ends, so
 * the bar keeps its layout space but is not drawn. Start and repeat are ignored, and a null action
 * bar is skipped.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;
import android.view.animation.Animation;

final class HideOnAnimationEndListener implements Animation.AnimationListener {

    final DesktopController desktop;

    HideOnAnimationEndListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (desktop.actionBar != null) {
            desktop.actionBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Do nothing
    }

}
