/*
 * Click listener that cancels a pending action bar hide by removing the controller's hideRunnable
 * from its UI handler.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;

final class CancelHideClickListener implements View.OnClickListener {

    final DesktopController desktop;

    CancelHideClickListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onClick(View view) {
        desktop.uiHandler.removeCallbacks(desktop.hideRunnable);
    }
}
