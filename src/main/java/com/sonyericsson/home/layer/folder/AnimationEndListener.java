/*
 * Callback run when an animation has finished.
 */
package com.sonyericsson.home.layer.folder;

public interface AnimationEndListener {
    void onAnimationEnd();
}
