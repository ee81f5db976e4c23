/*
 * Calls a layer makes on its host: two calls switch full screen on and off, and showDialog passes
 * the dialog's arguments in a Bundle.
 */
package com.sonyericsson.home.layer.customize;

import android.os.Bundle;

/**
 * Lets a layer switch the host window to and from full screen and ask it to show a dialog.
 */
public interface FullscreenListener {

    void enterFullscreen();

    void exitFullscreen();

    /**
     * @param bundle The arguments of the dialog.
     */
    void showDialog(Bundle bundle);
}
