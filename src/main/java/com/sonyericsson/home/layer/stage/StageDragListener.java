/*
 * Handles drags dropped onto the stage. acceptTransfer runs while a drag hovers: it rejects points
 * in the pane's padding, adds the placeholder hint layer on the first valid hover, moves the hint
 * to the slot under the pointer and sets dragInProgress. onTransferOver then merges the item into
 * a folder, asks for a folder name, or places the item at the hint, and ends with finishDrop or
 * cancelDrag. onTransferMove clears the hint when the drag leaves. The shared state (draggedInfo,
 * dragTarget, dragInProgress and the model's hint) lives on the controller.
 */
package com.sonyericsson.home.layer.stage;

import android.app.WallpaperManager;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.effects.ScaleBounceEffect;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.transfer.DropListener;
import com.sonyericsson.home.transfer.TransferTarget;
import com.sonyericsson.util.RectPool;
import com.sonyericsson.xhome.R;

/**
 * Listens for drag operations targeted at the stage.
 */
final class StageDragListener implements TransferTarget {
    final StageController stage;

    StageDragListener(StageController stage) {
        this.stage = stage;
    }

    /**
     * Commits a drop. It removes the hint, saves and redraws, and sends the wallpaper the centre
     * of the dropped view; for example, left 100 and right 160 give x = 130. It then reports
     * success with onDrop(1) and resets the drag state.
     */
    void finishDrop(View transferView, DropListener transferHandle) {
        stage.items.clearHint();
        stage.saveStage();
        stage.adapter.notifyDataSetChanged();
        // Tell the wallpaper where the item was dropped.
        WallpaperManager.getInstance(stage.context).sendWallpaperCommand(stage.paneView
                .getWindowToken(), "android.home.drop", (transferView.getLeft() + transferView
                .getRight()) / 2, (transferView.getTop() + transferView.getBottom()) / 2, 0, null);
        transferHandle.onDrop(1);
        stage.draggedInfo = null;
        stage.dragInProgress = false;
    }

    /**
     * The hint is undone and the pane redrawn only if a hover had started one, but onDrop(0) and
     * the state reset always happen.
     */
    void cancelDrag(DropListener transferHandle) {
        if (stage.dragInProgress) {
            stage.items.clearHint();
            stage.rendererFactory.skipNextAnimation();
            stage.adapter.notifyDataSetChanged();
        }
        transferHandle.onDrop(0);
        stage.draggedInfo = null;
        stage.dragInProgress = false;
    }

    @Override
    public void onTransferOver(View transferView, OverlayEffect effect,
            DropListener transferHandle) {
        stage.hintView.setVisibility(View.GONE);
        // A drop counts only if a hover set up the hint and the hint type is not 1; otherwise it
        // ends in cancelDrag.
        boolean accepted = stage.dragInProgress && stage.items.getHintType() != 1;
        if (accepted) {
            // This is a new drag. Get the info of the view.
            if (stage.draggedInfo == null) {
                // draggedInfo is filled only if no earlier step set it; a view with no info leaves
                // it null.
                Info info = IconViewFactory.getInfo(transferView);
                if (info != null) {
                    if (info instanceof ActivityInfo) {
                        // Use a copy of the activity info.
                        info = new ActivityInfo((ActivityInfo)info);
                    }
                    stage.draggedInfo = info;
                }
            }
            int hintType = stage.items.getHintType();
            // Type 2 is the merge hint, so the item was dropped onto another item.
            if (hintType == 2) {
                stage.dragTarget = stage.items.getHintInfo();
                if (stage.dragTarget instanceof InfoGroup) {
                    InfoGroup group = (InfoGroup)stage.dragTarget;
                    // Dropping onto an existing folder appends the item, refreshes the group and
                    // caches a bounce at the folder's slot in place of the usual transition.
                    stage.layerManager.addInfoLast(group, stage.draggedInfo);

                    group.refresh();
                    stage.rendererFactory.skipNextAnimation();
                    stage.rendererFactory
                            .cacheAnimation(new ScaleBounceEffect(), stage.items
                                    .indexOfItem(stage.dragTarget));

                    stage.adapter.notifyDataSetChanged();
                } else if (stage.stageListener != null) {
                    // We need to ask for name.
                    stage.awaitingFolderName = true;
                    // Dropping onto a plain item needs a folder name, so the drop stays pending
                    // with dragInProgress still set until FolderNameCallback finishes or cancels
                    // it.
                    stage.stageListener
                            .setCallback(new FolderNameCallback(this, transferView, transferHandle));
                    // Return! This isn't really accepted until the name callback is
                    // called.
                    return;
                } else {
                    // We can't ask for a name.
                    accepted = false;
                }
            } else {
                // Every other accepted hint type inserts the dragged item at the hint slot.
                stage.items.placeAtHint(stage.draggedInfo);

                // Play animation if we have a transfer effect.
                if (effect != null) {
                    // The effect is moved from screen into pane coordinates; a pane whose visible
                    // rect starts at (0, 600) shifts it up by 600. It is then cached to play at
                    // the item's new index.
                    Rect origin = RectPool.obtain();
                    stage.paneView.getGlobalVisibleRect(origin);
                    effect.move(-origin.left, -origin.top, SystemClock.uptimeMillis());
                    RectPool.recycle(origin);
                    stage.rendererFactory.cacheAnimation(effect, stage.items
                            .indexOfItem(stage.draggedInfo));
                    stage.adapter.notifyDataSetChanged();
                }
            }
        }
        if (accepted) {
            finishDrop(transferView, transferHandle);
        } else {
            cancelDrag(transferHandle);
        }
    }

    /**
     * The drag moved off the stage: any hint is removed so items return to their slots, and the
     * hint view is hidden.
     */
    @Override
    public void onTransferMove(OverlayEffect effect) {
        if (stage.dragInProgress) {
            stage.items.clearHint();
            stage.rendererFactory.skipNextAnimation();
            stage.adapter.notifyDataSetChanged();
        }
        stage.hintView.setVisibility(View.GONE);
        stage.dragInProgress = false;
    }

    @Override
    public boolean acceptTransfer(View transferView, int localX, int localY,
            OverlayEffect effect) {
        boolean accepted = true;
        // Points inside the pane's left or top padding are rejected without touching the hint.
        if (localX < stage.paneView.getPaddingLeft()
                || localY < stage.paneView.getPaddingTop()) {
            accepted = false;
        } else {
            Info info = IconViewFactory.getInfo(transferView);
            boolean valid = false;
            // Only activities, shortcuts and folders may enter the stage; anything else, including
            // a null info, shows the hint view.
            if (info instanceof ActivityInfo) {
                valid = true;
            } else if (info instanceof ShortcutInfo) {
                valid = true;
            } else if (info instanceof InfoGroup) {
                valid = true;
            }

            if (valid) {
                // On the first valid hover of a drag, the placeholder layer is inserted and a null
                // animation is cached at its starting index.
                if (!stage.dragInProgress) {
                    int startIndex = stage.items.setHintLayer(stage.placeholderInfo);
                    stage.rendererFactory.cacheAnimation(null, startIndex);
                }

                // The adapter is notified only when setHintPosition returns true for the slot now
                // under the pointer.
                stage.dropPosition = stage.items.getSlotAt(localX, localY);
                if (stage.items.setHintPosition(info, stage.dropPosition)) {
                    // Announce current position if hint is merge
                    if (stage.accessibilityHelper.isEnabled()
                            && stage.items.getHintType() == 2) {
                        Info merge = stage.items.getHintInfo();
                        // The announcement is the folder's title, or a create-folder prompt when
                        // the target is a plain item.
                        String name = merge instanceof InfoGroup ? ((InfoGroup)merge).getTitle()
                                : stage.context
                                    .getString(R.string.home_accessibility_Drop_to_create_folder);
                        stage.accessibilityHelper.sendEvent(
                                AccessibilityEvent.TYPE_VIEW_FOCUSED, name);
                    }

                    stage.adapter.notifyDataSetChanged();
                }
                // Marks the hover as active, so later hovers only move the hint and onTransferOver
                // may accept the drop.
                stage.dragInProgress = true;
            } else {
                // Is this a delete?
                stage.hintView.setVisibility(View.VISIBLE);
            }
        }
        return accepted;
    }
}
