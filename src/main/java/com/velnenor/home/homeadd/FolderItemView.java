/*
 * Folder tile in the add-widget grid. It sends clicks to the AddWidgetView's listener, redraws the
 * view after loading and while pressed, and sends its tag to the view's announcer.
 */
package com.velnenor.home.homeadd;

import android.content.Context;

final class FolderItemView extends FolderIcon {
    final AddWidgetView av;

    FolderItemView(AddWidgetView av, Context context, FolderInfo info,
                              float widthFactor) {
        super(context, info, widthFactor);
        this.av = av;
    }

    @Override
    public final void onClick() {
        // Clicks are dropped when the press that started them was classified as a scroll by
        // onPress.
        if (!av.scrolling && av.listener != null) {
            av.listener.onItemClicked(getInfo());
        }
    }

    @Override
    public final void load(Context context) {
        super.load(context);
        // Redraws through postInvalidate, which Android accepts from any thread, once the base
        // load has finished.
        av.postInvalidate();
    }

    @Override
    public final void setTag(String tag) {
        av.announcer.announce(tag);
    }

    @Override
    public final void onPress() {
        // The gesture counts as a scroll when the scroller's speed is above the view's threshold;
        // only non-scroll presses highlight the tile.
        av.scrolling = Math.abs(av.scroller.getVelocity()) > av.velocityThreshold;
        if (!av.scrolling) {
            highlight();
            av.invalidate();
        }
    }

    @Override
    public final void onRelease() {
      clearHighlight();
      av.invalidate();
    }
}
