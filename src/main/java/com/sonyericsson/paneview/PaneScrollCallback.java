package com.sonyericsson.paneview;

/**
 * Interface to get info of scroll position
 *
 */
public interface PaneScrollCallback {
    /**
     * @param position Float value of scroll position.
     * @param index Integer value of scroll index.
     */
    void onScrollPosition(float position, int index);
}
