/*
 * Reports a tapped row's id to the anchor button's listener, then closes the popup.
 */
package com.sonyericsson.view;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickHandler implements AdapterView.OnItemClickListener {
    final DropdownPopup popup;
    final ButtonMenu menu;

    ItemClickHandler(final DropdownPopup popup, final ButtonMenu menu) {
        this.popup = popup;
        this.menu = menu;
    }

    @Override
    public final void onItemClick(final AdapterView parent, final View view, final int position, final long rowId) {
        if (this.popup.anchor.listener != null) {
            // Passes the adapter's row id, not the position, and ignores the boolean result; the
            // popup is dismissed whether or not a listener is set.
            this.popup.anchor.listener.onItemSelected(rowId);
        }
        this.popup.dismiss();
    }
}
