/*
 * Animation listener that ignores the start and repeat events and, when the animation ends,
 * finishes the controller's animated hide through the static finishHideAnimated.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.animation.Animation;

final class ReloadAnimationListener implements Animation.AnimationListener {
    final DesktopController desktop;

    ReloadAnimationListener(DesktopController desktopController) {
        desktop = desktopController;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        DesktopController.finishHideAnimated(desktop);
    }
}
