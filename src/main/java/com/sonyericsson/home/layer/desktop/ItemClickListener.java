/*
 * Forwards item clicks to the controller's desktopListener, if one is set.
 */
package com.sonyericsson.home.layer.desktop;

import android.view.View;
import android.widget.AdapterView;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;

final class ItemClickListener implements AdapterView.OnItemClickListener{

    final DesktopController owner;

    ItemClickListener(DesktopController controller) {
        owner = controller;
    }

    @Override
    public final void onItemClick(AdapterView parent, View v, int position, long id) {
        if (owner.desktopListener != null) {
            DesktopItem i = (DesktopItem)owner.paneAdapter.getDesktopItem(position);
            Info item = i.getInfo();
            if (item instanceof InfoGroup) {
                // Group items are forwarded only when the pane view's offset to its current index
                // is 0; all other items are always forwarded.
                if (owner.paneView.getOffsetToIndex(owner.paneView.getCurrentIndex()) == 0) {
                    owner.desktopListener.onItemClicked(item, position);
                }
            } else {
                owner.desktopListener.onItemClicked(item, position);
            }
        }
    }
}
