/*
 * Forwards the popup's dismissal to the anchor button's listener, which is read at dismiss time so
 * a listener changed later is honoured.
 */
package com.sonyericsson.view;

import android.widget.PopupWindow;

final class DismissHandler implements PopupWindow.OnDismissListener {

    final DropdownPopup popup;
    final ButtonMenu menu;

    DismissHandler(final DropdownPopup popup, final ButtonMenu menu) {
        this.popup = popup;
        this.menu = menu;
    }

    @Override
    public final void onDismiss() {
        if (popup.anchor.listener != null) {
            popup.anchor.listener.onDismissed();
        }
    }
}
