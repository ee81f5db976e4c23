/*
 * Switches the activity window in and out of fullscreen, padding the content view at the top while
 * fullscreen and clearing that padding on exit. It also forwards dialog requests to the activity
 * as dialog id 5.
 */
package com.sonyericsson.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sonyericsson.home.layer.customize.FullscreenListener;
import com.sonyericsson.util.RectPool;

/**
 * Full screen toggler.
 */
final class FullscreenController implements FullscreenListener {

    final HomeActivity activity;

    final View contentView;

    FullscreenController(HomeActivity activity, View contentView) {
        this.activity = activity;
        this.contentView = contentView;
    }

    @Override
    public final void exitFullscreen() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All four paddings are reset to 0, including any that other code may have set.
        contentView.setPadding(0, 0, 0, 0);
    }

    @Override
    public final void showDialog(Bundle bundle) {
        activity.showDialog(5, bundle);
    }

    @Override
    public final void enterFullscreen() {
        Window window = activity.getWindow();
        Rect contentFrame = RectPool.obtain();
        // Measured before FLAG_FULLSCREEN is added, so contentFrame.top is the visible frame's top
        // offset in the non-fullscreen window; that offset becomes the top padding.
        window.getDecorView().getWindowVisibleDisplayFrame(contentFrame);
        contentView.setPadding(0, contentFrame.top, 0, 0);
        // The rect goes back to the pool once its top has been read, so it must not be used after
        // this call.
        RectPool.recycle(contentFrame);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
