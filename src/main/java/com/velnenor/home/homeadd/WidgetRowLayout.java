/*
 * Places the AddWidgetView's visible items on the grid. Each item is centred in its column,
 * mirrored for right-to-left layouts and moved vertically by the scroll offset. The selection
 * frame is then resized to the selected item.
 */
package com.velnenor.home.homeadd;

import android.content.Context;

final class WidgetRowLayout extends DividedListLayout {
    final int width3;
    final AddWidgetView av;

    WidgetRowLayout(AddWidgetView av, Context context, int columns, int width) {
        super(context, columns);
        this.av = av;
        width3 = width;
    }

    @Override
    public final void positionItems(int first, int last, float offset) {
        for (int i = first; i <= last; i++) {
            BaseAddItem item = av.getItemAt(i);
            if (item != null) {
                // Column centre: with a width of 600 and 3 columns, columns 0, 1 and 2 land at
                // -200, 0 and 200.
                float left = -(width3 / 2f) + (1f + i % av.columns * 2f)
                        * (width3 / (av.columns * 2f));
                if (av.isRtl) {
                    left *= -1f;
                }
                item.setLocation(left, item.getPosition() - offset);
            }
        }
        // The frame follows the size of the selected item only while it is shown.
        if (av.ninePatchNode.isVisible()) {
            BaseAddItem item = av.getItemAt(av.selectedIndex);
            if (item != null) {
                av.ninePatchNode.setSize(item.getWidth(), item.getHeight());
            }
        }
    }
}
