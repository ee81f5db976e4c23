/*
 * Puts the controller's savedItem back into the desktop model when a transfer starts. It moves the
 * hint to the item's own rectangle, adds the item there, clears the hint and drag state and
 * refreshes the adapter. onTransferCancel only clears savedItem and contentView and writes the
 * desktop.
 */
package com.sonyericsson.home.layer.desktop;

import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.TransferStarter;

final class DropCallback implements TransferStarter {

    final DesktopController desktop;

    DropCallback(DesktopController d) {
        desktop = d;
    }

    @Override
    public final OverlayEffect onTransferStart(View view, OverlayEffect effect) {
        // Makes sure a hint exists before it is moved and used for placement.
        if (!desktop.desktopModel.hasHint()) {
            desktop.desktopModel.addHint(desktop.layerHost);
        }

        // savedItem must be set here; it is placed at its stored rectangle, with no info passed to
        // moveHint.
        desktop.desktopModel.moveHint(null, desktop.savedItem.getRect());
        desktop.desktopModel.addAtHint(desktop.savedItem);
        desktop.desktopModel.clearHint();
        desktop.paneView.setSrcBlit(true);
        desktop.rendererFactory.skipNextAnimation();
        int targetIndex = desktop.desktopModel.indexOf(desktop.savedItem);
        desktop.paneAdapter.setSelectedIndex(targetIndex);

        if (effect != null) {
            // Resets the effect and moves it horizontally by the current pane's absolute offset
            // before caching it for the item's index.
            effect.onCommand("reset_closest_vertex", 0, 0, null);
            effect.move(desktop.paneView.getAbsoluteOffset(desktop.paneView
                    .getCurrentIndex()), 0, SystemClock.uptimeMillis());
            desktop.rendererFactory.cacheAnimation(effect,
                    desktop.desktopModel.indexOf(desktop.savedItem));
        }
        desktop.savedItem = null;
        desktop.contentView = null;
        desktop.paneAdapter.notifyDataSetChanged();
        DesktopController.hideNudgeHints(desktop);
        desktop.layoutEnabled = true;
        // Always returns null, not the effect passed in.
        return null;
    }

    @Override
    public final void onTransferCancel() {
        desktop.savedItem = null;
        desktop.contentView = null;
        DesktopController.writeDesktop(desktop);
    }
}
