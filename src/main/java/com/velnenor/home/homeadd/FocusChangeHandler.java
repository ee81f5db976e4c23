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
                av.focusIndicator.setVisible(true);
                av.selectDefaultItem();
            } else {
                av.focusIndicator.setVisible(false);
                // -1 marks "no selection", which makes the next key press select the default item
                // instead of moving.
                av.selectedIndex = -1;
            }
        }
    }
}
