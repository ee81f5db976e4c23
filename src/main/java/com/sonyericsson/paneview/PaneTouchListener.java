/*
 * Callbacks fired by PaneTouchTracker: onPressDown opens each touch, a tap, long press or drags
 * and a fling follow, and onTouchCancel closes the touch.
 */
package com.sonyericsson.paneview;

public interface PaneTouchListener {
    void onTap(int x, int y);

    boolean onLongPress(int x, int y);

    void onDragStart();

    void onVerticalDrag(int velY);

    void onHorizontalDrag(int velX);

    void onFling(float velX, float velY);

    void onTouchCancel();

    void onPointerUp(int x, int y);

    void onPressDown(int x, int y);
}
