/*
 * Pinch listener that drives TransformController's spring and state. Begin cancels any queued
 * spring step and records the starting span. Each scale event turns the span change into spring
 * position and velocity, and activates the transform once the pinch-in passes scaleThreshold. End
 * animates the spring to 0 or 1, choosing by velocity or by position.
 */
package com.sonyericsson.home.layer.desktop;

import android.os.SystemClock;
import android.view.ScaleGestureDetector;

import com.sonyericsson.util.NumberUtils;

final class ScaleGestureHandler implements ScaleGestureDetector.OnScaleGestureListener {
    final TransformController owner;

    ScaleGestureHandler(TransformController transformController) {
        owner = transformController;
    }

    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        owner.desktop.paneView.removeCallbacks(owner.animationRunnable);
        owner.velocity = 0.0f;
        owner.startSpan = scaleGestureDetector.getCurrentSpan();
        return true;
    }

    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        long timeDelta = scaleGestureDetector.getTimeDelta();
        if (timeDelta != 0) {
            long uptimeMillis = SystemClock.uptimeMillis();
            float f = scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan();
            owner.spanDelta = owner.startSpan - scaleGestureDetector.getCurrentSpan();
            // spanDelta grows as the fingers close. In state 0, passing scaleThreshold activates
            // the overlay. For example, at density 2 the threshold is 100 px, so a pinch-in of 101
            // px activates it.
            if (owner.state == 0 && owner.spanDelta > owner.scaleThreshold) {
                owner.activateTransform2();
                owner.desktop.paneIndicator.activate(true);
            }
            if (owner.desktop.isTouchActive()) {
                if (owner.state == 1) {
                    owner.startTransformAnimations2();
                }
                if (owner.scaleFactor == 0.0f) {
                    // Computed once, as 2 over the layer diagonal. For a 1080 by 1920 layer the
                    // diagonal is about 2203, giving about 0.000908, so pinching in across the
                    // whole diagonal raises progress by 2.
                    owner.scaleFactor = 2.0f / (float) Math.sqrt((owner.desktop.desktopLayer.getWidth() * owner.desktop.desktopLayer.getWidth()) + (owner.desktop.desktopLayer.getHeight() * owner.desktop.desktopLayer.getHeight()));
                }
                // Negation makes a shrinking span raise progress. At or beyond position 1,
                // increases are scaled by 1.5 minus the position, which reaches zero at 1.5.
                float f2 = -f * owner.scaleFactor;
                if (f2 > 0.0f && owner.spring.getPosition() >= 1.0f) {
                    f2 *= Math.max(0.0f, 1.5f - owner.spring.getPosition());
                }
                // timeDelta is in milliseconds, so this is a per-second rate averaged half and
                // half with the previous velocity. For example, f2 of 0.01 over 16 ms gives 0.625,
                // halved to 0.3125, plus half the old value.
                owner.velocity = 1000.0f * f2 / timeDelta * 0.5f + owner.velocity * 0.5f;
                float clamp = NumberUtils.clampFloat(f2 + owner.spring.getPosition(), Float.MAX_VALUE);
                // The spring restarts at the new position with zero velocity, so it holds where
                // the fingers put it until release.
                owner.spring.start(clamp, 0.0f, uptimeMillis);
                owner.setTransformProgress(clamp);
            }
        }
        return true;
    }

    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        // A slow release (speed under 0.5) goes to the nearer end, with position under 0.5 going
        // to 0. A faster release follows its direction, with negative velocity going to 0.
        boolean snapClosed = Math.abs(owner.velocity) < 0.5f ? owner.spring.getPosition() < 0.5f : owner.velocity < 0.0f;
        if (owner.desktop.isTouchActive()) {
            owner.startAnimation(snapClosed ? 0.0f : 1.0f, owner.velocity);
        }
    }
}
