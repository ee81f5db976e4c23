/*
 * Click listener that hides the action bar and then, if a desktop listener is set, tells it of the
 * dismissal.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final DesktopController desktop;

    DismissClickListener(DesktopController d) {
        desktop = d;
    }

    @Override
    public final void onClick(View view) {
        desktop.hideActionBar();
        if (desktop.desktopListener != null) {
            desktop.desktopListener.onDismiss();
        }
    }
}
