package com.velnenor.home.homeadd;

import android.view.KeyEvent;
import android.view.View;

final class KeyNavigationHandler implements View.OnKeyListener {
    final AddWidgetView av;

    KeyNavigationHandler(AddWidgetView av) {
        this.av = av;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean hasKey = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The first key press with nothing selected only shows the frame and selects the
            // default item; the key is consumed without any movement.
            if (av.selectedIndex == -1) {
                av.ninePatchNode.setVisible(true);
                av.selectDefaultItem();
                return hasKey;
            }
            // The current item is cleared before the move. If the move would leave the grid, the
            // switch breaks and the method returns false, so the key is not consumed.
            av.clearItem(av.selectedIndex);
            // With 3 columns and index 4: up goes to 1, down goes to 7 if the grid has more than 7
            // items, right goes to 5 because 4 % 3 is not 2, and left goes to 3.
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (av.selectedIndex >= av.columns) {
                        av.selectItem(av.selectedIndex - av.columns);
                        return hasKey;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (av.selectedIndex + av.columns < av.listLayout.getChildCount()) {
                        av.selectItem(av.selectedIndex + av.columns);
                        return hasKey;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (av.selectedIndex % av.columns != av.columns - 1) {
                        av.selectItem(av.selectedIndex + 1);
                        return hasKey;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (av.selectedIndex % av.columns != 0) {
                        av.selectItem(av.selectedIndex - 1);
                        return hasKey;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Enter and centre only call resetItem on key-down; the click itself is sent
                    // on key-up.
                    av.resetItem(av.selectedIndex);
                    return hasKey;
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // On key-up, a ready item's info goes to the listener. The key is consumed even when
            // there is no listener or no item.
            if (av.isItemReady(av.selectedIndex)) {
                if (av.listener != null) {
                    BaseAddItem item = av.getItemAt(av.selectedIndex);
                    if (item != null) {
                        av.listener.onItemClicked(item.getInfo());
                        return hasKey;
                    }
                }
                return hasKey;
            }
        }
        return false;
    }
}
