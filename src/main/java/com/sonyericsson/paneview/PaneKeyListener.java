/*
 * Turns a first press of DPAD center or Enter into an item click on the pane's selected item,
 * using the same fixed and enabled checks as a tap.
 */
package com.sonyericsson.paneview;

import android.view.KeyEvent;
import android.view.View;

final class PaneKeyListener implements View.OnKeyListener {
    final PaneView pane;

    PaneKeyListener(final PaneView p) {
        pane = p;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only key down and multiple events are considered; every other action returns false so
        // the view handles it.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
            case KeyEvent.ACTION_MULTIPLE:
                break;
            default:
                return false;
        }

        switch (keyCode) {
           case KeyEvent.KEYCODE_DPAD_CENTER:
           case KeyEvent.KEYCODE_ENTER:
                if (event.getRepeatCount() == 0) {
                    if (pane.selectedItem != null
                            && pane.selectedItem.itemView != null
                            && !pane.adapter.isPaneFixed(pane.selectedItem.position)
                            && pane.adapter.isEnabled(pane.selectedItem.position)) {

                        pane.performItemClick(pane.selectedItem.itemView,
                                pane.selectedItem.position, pane.selectedItem.itemId);
                    }
                    // The first press is consumed even when no click fires; repeats fall through
                    // and are not consumed.
                    return true;
                }
                break;
        }
        return false;
    }
}
