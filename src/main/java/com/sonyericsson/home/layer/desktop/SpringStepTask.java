/*
 * Performs one animation frame: it advances the spring to the current time, pushes the position to
 * the transform, and reposts itself on the pane view. Once the spring is near rest it settles
 * exactly on 0 or 1. At 0 it goes through state 2 to 1 to 0, removing the overlay. At 1 it leaves
 * the transform active in state 1.
 */
package com.sonyericsson.home.layer.desktop;

import android.os.SystemClock;

final class SpringStepTask implements Runnable {
    final TransformController owner;

    SpringStepTask(TransformController transformController) {
        owner = transformController;
    }

    public final void run() {
        long uptimeMillis = SystemClock.uptimeMillis();
        owner.spring.update(uptimeMillis);
        if (owner.spring.isNear(0.1f, 0.01f)) {
            if (owner.spring.getPosition() < 0.5f) {
                owner.spring.start(0.0f, 0.0f, uptimeMillis);
                owner.stopTransformAnimations();
                owner.deactivateTransform();
            } else {
                owner.spring.start(1.0f, 0.0f, uptimeMillis);
                owner.setTransformProgress(owner.spring.getPosition());
                owner.stopTransformAnimations();
            }
        } else {
            owner.setTransformProgress(owner.spring.getPosition());
            owner.desktop.paneView.post(owner.animationRunnable);
        }
    }
}
