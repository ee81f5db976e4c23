/*
 * Shows the selection frame and picks a default item when the AddWidgetView gains focus, and hides
 * the frame and clears the selection when it loses focus.
 */
package com.velnenor.home.homeadd;

import android.view.View;

final class FocusChangeHandler implements View.OnFocusChangeListener {
    final AddWidgetView av;

    FocusChangeHandler(AddWidgetView av) {
        this.av = av;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (v == av) {
            if (hasFocus) {
                av.ninePatchNode.setVisible(true);
                av.selectDefaultItem();
            } else {
                av.ninePatchNode.setVisible(false);
                // -1 means "nothing selected", which KeyNavigationHandler checks before moving.
                av.selectedIndex = -1;
            }
        }
    }
}
