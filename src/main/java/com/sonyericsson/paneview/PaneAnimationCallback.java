package com.sonyericsson.paneview;

/**
 * Interface invoked on the start and finish of a pane animation
 */
public interface PaneAnimationCallback {

    /**
     * Called when an animation starts.
     */
    void onAnimationStart();
    /**
     * Called when an animation ends.
     */
    void onAnimationEnd();

}
