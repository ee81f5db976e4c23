/*
 * Drop target for the trashcan view, working on state shared through the manager. acceptTransfer
 * decides whether a drag point counts as over the bin, and the first time it does, it shows the
 * delete hint and opens the lid. onTransferMove undoes that hint. onTransferOver records the
 * dragged item, then either asks the callback for a decision or accepts at once.
 */
package com.sonyericsson.home.layer.trashcan;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.xhome.R;

/**
 * Drop target that receives items dragged onto the trashcan.
 */
final class TrashcanDropTarget implements TransferTarget {
    /**
     * True from the moment acceptTransfer shows the hint until it is hidden, so the hint
     * animation, lid opening and accessibility announcement run once per entry.
     */
    private boolean hintShown;
    final TrashcanManager manager;

    TrashcanDropTarget(final TrashcanManager manager) {
        this.manager = manager;
    }

    @Override
    public void onTransferOver(final View draggedIcon, final OverlayEffect dragCallback,
            final DropListener dropCallback) {
        manager.draggedView = draggedIcon;
        // dropAccepted is reset so getInfo() stays null until a result of 1 arrives.
        manager.draggedInfo = IconViewFactory.getInfo(draggedIcon);
        manager.dropAccepted = false;
        if (manager.callback != null) {
            manager.callback.onDropRequested(manager.draggedInfo, new TrashcanDropCallback(this,
                    draggedIcon, dragCallback, dropCallback));
        } else {
            // With no callback, the drop is accepted at once, just as if the callback had answered
            // 1.
            manager.onDrop(draggedIcon, dragCallback, dropCallback, 1);
        }
        // The hint is hidden by the manager's onDrop through hideDeleteAction, either now or when
        // the callback answers; only the flag is reset here.
        hintShown = false;
    }

    @Override
    public void onTransferMove(final OverlayEffect dragCallback) {
        // Hides the hint and closes the lid only if this target showed them, so repeated move
        // events do nothing.
        if (hintShown) {
            manager.hideDeleteAction(dragCallback);
            hintShown = false;
        }
    }

    @Override
    public boolean acceptTransfer(final View draggedIcon,
            final int x, final int y, final OverlayEffect dragCallback) {
        Info info = IconViewFactory.getInfo(draggedIcon);
        boolean isWidget = (info instanceof WidgetInfo || info instanceof AdvWidgetInfo);

        // Needs a visible trashcan and no pending item; draggedInfo is cleared only once the
        // previous item is trashed. Widgets skip the vertical check in landscape and the
        // horizontal check in portrait. Other items must lie strictly inside the view, e.g. in a
        // 100x80 view, (50, 90) fails because 90 >= 80.
        if ((manager.shown && manager.draggedInfo == null)
                && ((manager.landscape && isWidget) || y > 0
                        && y < manager.trashcanView.getHeight())
                && ((!manager.landscape && isWidget) || x > 0
                        && x < manager.trashcanView.getWidth())) {
            if (!hintShown) {
                manager.hintView.startAnimation(manager.hintShowAnimation);
                manager.hintView.setVisibility(View.VISIBLE);
                manager.trashcanView.resetLid();
                // Switches the drag effect into delete mode; hideDeleteAction later sends the
                // matching delete_action_off.
                dragCallback.onCommand("delete_action_on", 0, 0, null);
                if (manager.accessibility.isEnabled()) {
                    String desc = manager.context.getString(R.string.home_accessibility_Drop_to_delete);
                    manager.accessibility.sendEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED, desc);
                }
                hintShown = true;
            }
            return true;
        }
        return false;
    }
}
