/*
 * Drop target for the share zone. acceptTransfer decides whether the dragged item may land and
 * announces the first accepted hover; onTransferOver puts the item back and opens sharing. The
 * hovering flag, cleared on drop and on move, limits the announcement to once per hover.
 */
package com.sonyericsson.home.layer.appshare;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.xhome.R;

/**
 * Takes items dropped on the share zone.
 */
final class AppShareDropTarget implements TransferTarget {

    final AppShareLayer layer;

    /**
     * Whether the hover over the zone was announced.
     */
    private boolean hovering;

    AppShareDropTarget(AppShareLayer layer) {
        this.layer = layer;
    }

    @Override
    public boolean acceptTransfer(View draggedView, int x, int y, OverlayEffect effect) {
        // Only items that name a package can be shared, and only while the zone is up; x and y
        // are relative to the zone.
        Info info = IconViewFactory.getInfo(draggedView);
        // Half-open bounds: with a zone 480 pixels wide, x from 0 to 479 is accepted and 480 is
        // not.
        boolean accept = layer.shown && info != null && info.getPackageName() != null
                && x >= 0 && x < layer.shareView.getWidth()
                && y >= 0 && y < layer.shareView.getHeight();
        if (accept && !hovering) {
            hovering = true;
            if (layer.accessibility.isEnabled()) {
                layer.accessibility.sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED,
                        layer.context.getString(R.string.home_accessibility_drop_to_share));
            }
        }
        return accept;
    }

    @Override
    public void onTransferOver(View draggedView, OverlayEffect effect, DropListener dropListener) {
        hovering = false;
        // Reads the info again from the view instead of keeping the one seen in acceptTransfer.
        Info info = IconViewFactory.getInfo(draggedView);
        String label = IconViewFactory.describe(draggedView);
        // Mode 0 puts the item back where it was dragged from: sharing does not move it.
        dropListener.onDrop(0);
        // Reaches the dialog only when the layer has a listener.
        layer.share(info.getPackageName(), label);
    }

    @Override
    public void onTransferMove(OverlayEffect effect) {
        hovering = false;
    }
}
