/*
 * Drops the pane's selection and redraws when the selected item's own view loses focus; focus
 * changes of other views are ignored.
 */
package com.sonyericsson.paneview;

import android.view.View;

final class PaneFocusListener implements View.OnFocusChangeListener {
    final PaneView pane;

    PaneFocusListener(final PaneView p) {
        pane = p;
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        if (!hasFocus && pane.selectedItem != null && pane.selectedItem.itemView == v) {
            pane.selectedItem = null;
            pane.invalidate();
        }
    }
}
