/*
 * Animation listener that ignores the start and repeat events and shows the desktop on its
 * controller once the animation ends.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.animation.Animation;

final class LayoutAnimationListener implements Animation.AnimationListener {
    final DesktopController desktop;

    LayoutAnimationListener(DesktopController desktopController) {
        desktop = desktopController;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        desktop.showDesktop();
    }
}
