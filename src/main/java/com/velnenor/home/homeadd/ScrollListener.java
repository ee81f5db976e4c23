package com.velnenor.home.homeadd;

/**
 * Events from FlingScroller: start on a fling, position on every move, end when a spring settles.
 */
public interface ScrollListener {
    void onScrollEnd();

    void onPositionChanged(float position);

    void onScrollStart();
}
