/*
 * Handles drags that leave the stage. When such a drag starts, the dragged item goes back into its
 * slot at dropIndex through a temporary hint. The outgoing effect is moved into pane coordinates
 * and cached at that index, and the drag state is cleared. A cancelled drag drops the item
 * reference and saves the stage.
 */
package com.sonyericsson.home.layer.stage;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.transfer.TransferStarter;
import com.sonyericsson.util.RectPool;

/**
 * Listens for outgoing drag operations.
 */
final class StageDropListener implements TransferStarter {
    final StageController stage;

    StageDropListener(StageController stage) {
        this.stage = stage;
    }

    @Override
    public OverlayEffect onTransferStart(View dragSource, OverlayEffect transferEffect) {
        // Put the dragged item back at its slot.
        if (!stage.items.hasHint()) {
            // setHintPosition needs a hint layer, so one is added only when none exists yet.
            stage.items.setHintLayer(stage.placeholderInfo);
        }
        stage.items.setHintPosition(stage.draggedInfo, stage.dropIndex);
        stage.items.placeAtHint(stage.draggedInfo);
        stage.items.clearHint();

        stage.rendererFactory.skipNextAnimation();

        if (transferEffect != null) {
            // Reset closest vertex for outgoing effect.
            transferEffect.onCommand("reset_closest_vertex", 0, 0, null);
            Rect origin = RectPool.obtain();
            stage.paneView.getGlobalVisibleRect(origin);
            transferEffect.move(-origin.left, -origin.top, SystemClock.uptimeMillis());
            RectPool.recycle(origin);
            stage.rendererFactory.cacheAnimation(transferEffect, stage.items
                    .indexOfItem(stage.draggedInfo));
        }
        stage.draggedInfo = null;
        stage.adapter.notifyDataSetChanged();
        stage.dragInProgress = false;
        // Returning null gives the transfer no replacement effect.
        return null;
    }

    @Override
    public void onTransferCancel() {
        stage.draggedInfo = null;
        stage.saveStage();
    }
}
