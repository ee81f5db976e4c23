/*
 * Task that lays out one grid item in run and then, in onComplete, adds it to the view's paged
 * loader, shows it and repeats the selection.
 */
package com.velnenor.home.homeadd;

import com.sonyericsson.motion.Task;

final class ItemUpdateAction extends Task {
    final BaseAddItem i;
    final AddWidgetView av;

    ItemUpdateAction(AddWidgetView v, BaseAddItem item) {
        av = v;
        i = item;
    }

    @Override
    public final void run() {
        i.layout(av.context);
    }

    @Override
    public final void onComplete() {
        av.pagedLoader.addItem(i);
        i.setVisible(true);
        // The selection is recomputed at the current scroll position so that the visible range can
        // take in the newly added item.
        av.listLayout.selectAt(av.scroller.getPosition());
        av.invalidate();
    }
}
