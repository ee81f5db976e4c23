/*
 * Forwards down, drag and fling gestures to the view's scroller and maintains the view's dragging
 * flag. On down, the flag is set when the scroller's speed magnitude exceeds the touch slop; reset
 * clears it.
 */
package com.velnenor.home.homeadd;

import com.sonyericsson.motion.GestureListener;

public final class GestureHandler implements GestureListener {
    final AddWidgetView view;

    protected GestureHandler(AddWidgetView view) {
        this.view = view;
    }

    @Override
    public final void onReset() {
        this.view.dragging = false;
    }

    @Override
    public final void onDrag(float distancePixelX, float distancePixelY) {
        this.view.scroller.onDrag(distancePixelX, distancePixelY);
    }

    @Override
    public final void onFling(float velocityInchesX, float velocityInchesY) {
        this.view.scroller.onFling(velocityInchesX, velocityInchesY);
    }

    @Override
    public final void onDown(float xPixels, float yPixels) {
        // Velocity is read before scroller.onDown, so it reflects motion from before this touch.
        this.view.dragging = Math.abs(this.view.scroller.getVelocity()) > this.view.touchSlop;
        this.view.scroller.onDown(xPixels, yPixels);
    }
}
