package com.sonyericsson.home.layer.stage;

import android.graphics.Rect;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.layer.HintInfo;
import com.sonyericsson.paneview.PaneInfo;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.NumberUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Manages the data used in the stage: adds, removes, moves and replaces
 * items in the stage.
 */
public final class StageModel {
    /**
     * Non-null while a drag hint is shown. It then counts as an extra item at hintIndex.
     */
    private HintInfo hintLayer;
    /**
     * Always four entries. Null marks an empty slot.
     */
    private ArrayList slots;
    public int cellHeight;
    private int cellWidth;
    private boolean vertical;
    private int hintIndex = -1;

    /**
     * Creates a new instance of the StageModel.
     * <p>
     * Note that this class is _not_ thread safe.
     * @param vertical the stage orientation.
     * @param cellWidth the width of one cell.
     * @param cellHeight the height of one cell.
     */
    public StageModel(final boolean vertical, final int cellWidth, final int cellHeight) {

        this.vertical = vertical;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;

        // The stage starts with four empty slots.
        slots = new ArrayList(4);
        for (int i = 0; i < 4; i++) {
            slots.add(null);
        }
    }

    /**
     * Gets the index in the stage from an absolute coordinate.
     * <p>
     * The coordinate is compensated for the middle cell in the stage.
     *
     * @param x the relative x coordinate.
     * @param y the relative y coordinate.
     *
     * @return the slot index ranging from [0, 3].
     */
    public int getSlotAt(final int x, final int y) {
        // The stage has five cells, and the middle cell, number 2, holds no slot. Horizontal, with
        // cellWidth 100: x 150 gives cell 1, slot 1; x 250, the middle cell, also gives slot 1; x
        // 350 gives slot 2. Vertical counts upward from the bottom: y 0 gives cell 4, slot 3.
        int slotIndex;
        if (this.vertical) {
            slotIndex = 4 - y / this.cellHeight;
        } else {
            slotIndex = x / this.cellWidth;
        }
        // Slots after the middle cell are shifted by one
        if (slotIndex >= 2) {
            slotIndex--;
        }
        // Coordinates outside the stage are pinned to slot 0 or 3.
        return NumberUtils.clampInt(slotIndex, 0, 3);
    }

    /**
     * computes the bounds of a stage slot.
     * @param slotIndex the index of the stage slot.
     * @param outBounds a Rect representing the bounds of the stage slot.
     */
    public void getSlotBounds(final int slotIndex, final Rect outBounds) {
        int index = slotIndex;

        // Slots after the middle cell are shifted by one
        if (index >= 2) {
            // The inverse of getSlotAt: slots 2 and 3 map to cells 3 and 4. With cellHeight 100,
            // vertical slot 0 gets top 400 and slot 3 gets top 0.
            index++;
        }
        if (this.vertical) {
            outBounds.left = 0;
            outBounds.right = this.cellWidth;
            outBounds.top = (4 - index) * this.cellHeight;
            outBounds.bottom = outBounds.top + this.cellHeight;
        } else {
            outBounds.left = index * this.cellWidth;
            outBounds.right = outBounds.left + this.cellWidth;
            outBounds.top = 0;
            outBounds.bottom = this.cellHeight;
        }
    }

    /**
     * Returns the number of items present in the stage, counting the hint
     * layer if it is set.
     * @return the number of items present in the stage.
     */
    public int countItems() {
        int count = 0;
        for (Object object : slots) {
            if (object != null) {
                count++;
            }
        }
        return this.hintLayer == null ? count : count + 1;
    }

    /**
     * Finds the correct slot and places its bounds in the PaneInfo.
     * @param position the stage item model position.
     * @param info the info that is placed in the stage.
     */
    public void layoutSlot(final int position, final PaneInfo info) {

        // A position beyond the last filled slot is the hint item, which is placed at hintIndex.
        int index = getIndexForPosition(position);
        if (index == -1) {
            index = this.hintIndex;
        }
        getSlotBounds(index, info.bounds);
        // An error is logged if no hint is set, and the call is ignored.
        info.index = 0;
    }

    /**
     * returns true if the hint layer is set.
     * @return true if the hint layer is set.
     */
    public boolean hasHint() {
        return this.hintLayer != null;
    }

    /**
     * Sets the layer that holds the hint views for the stage.
     * <p>
     * clearHint() should be called in order to remove the layer again.
     * <p>
     * setHintPosition() should be called in order to set the position
     * for the layer.
     * <p>
     * @param hintLayer a Layer that holds the views for the hint.
     * @return the number of non-empty items in the list.
     * <p>
     * @see StageModel#clearHint()
     * @see StageModel#setHintPosition(Info, int)
     */
    public int setHintLayer(final HintInfo hintLayer) {

        this.hintLayer = hintLayer;
        int count = 0;
        for (Object object : slots) {
            if (object != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Remove the layer the contains the hint views.
     * <p>
     * @see StageModel#setHintLayer(HintInfo)
     */
    public void clearHint() {

        if (this.hintLayer == null) {
            ErrorLog.logError("StageModelManager.removeHint()", "mHintInfo is null");
            return;
        }

        this.hintLayer = null;

        // The reset ensures the next setHintPosition never returns early because of a stale index.
        this.hintIndex = -1;
    }

    /**
     * Sets the slot index where the hint is displayed.
     * <p>
     * @param info a Info that in combination with the set
     * position is used to display a hint  layer.
     * @param index a number defines the position in the stage where the
     * item is placed if dropped.
     * @return true if the item position has changed.
     */
    public boolean setHintPosition(final Info info, final int index) {
        if (this.hintLayer == null) {
            ErrorLog.logError("StageModelManager.setHint(Info, int)", "mHintInfo is null");
            return false;
        }

        // An unchanged index returns false, so callers refresh the hint only on change.
        if (this.hintIndex == index) {
            return false;
        }

        // The index must be 0..3, since it addresses slots directly.
        this.hintIndex = index;

        Info i = (Info)this.slots.get(this.hintIndex);
        // Hint types: 0 is an empty slot, 1 is forbidden, and 2 is a drop into a folder. Type 2 is
        // used only when an activity or shortcut is dropped onto a folder, activity or shortcut.
        if (i == null) {
            // staging area
            this.hintLayer.setHintType(0);
        } else if (info == null || !(info instanceof ActivityInfo || info instanceof ShortcutInfo)
                || !(i instanceof InfoGroup || i instanceof ActivityInfo || i instanceof ShortcutInfo)) {
            // forbidden
            this.hintLayer.setHintType(1);
        } else {
            // folder
            this.hintLayer.setHintType(2);
        }
        return true;
    }

    /**
     * Replaces the stage item at the hint position with another info.
     * <p>
     * @param info a Info that will be used as the  stage item
     * at the hint position.
     */
    public void placeAtHint(final Info info) {

        if (this.hintLayer == null) {
            ErrorLog.logError("StageModelManager.addItemAtHint(Info)", "mHintInfo is null");
            return;
        }

        // hintIndex must already have been set by setHintPosition.
        this.slots.set(this.hintIndex, info);
    }

    /**
    *  Gets the current type of hint.
    * <p>
    * @return an int that defined if the hint is a staging area, folder or
    * a forbidden operation.
    */
    public int getHintType() {

        if (this.hintLayer == null) {
            ErrorLog.logError("StageModelManager.getHintType()", "mHintInfo is null");
            // forbidden
            return 1;
        } else {
            return this.hintLayer.getHintType();
        }
    }

    /**
     * Sets the modified tab ArrayList used internally.
     * <p>
     * The list is padded with null values or truncated to exactly 4 items.
     *
     * @param items should be of size 4.
     */
    public void setItems(final ArrayList items) {
        // The caller's list is padded or truncated in place and kept by reference. Truncation
        // drops items from the end.
        while (items.size() < 4) {
            ErrorLog.logError("StageModelManager", "Adding null");
            items.add(null);
        }
        while (items.size() > 4) {
            ErrorLog.logError("StageModelManager", "Removing info");
            items.remove(items.size() - 1);
        }
        this.slots = items;
    }

    /**
     * returns a shallow copy of the non-empty items of the stage.
     * @return a collection containing the infos.
     */
    public Collection getItems() {
        ArrayList arrayList = new ArrayList(4);
        for (Object object : slots) {
            if (object != null) {
                arrayList.add(object);
            }
        }
        return arrayList;
    }

    /**
     * Maps an item position, counting only non-empty slots, to its slot index.
     * @param index the item position.
     * @return the slot index. -1 if there is no such item.
     */
    public int getIndexForPosition(final int index) {

        // Positions count only filled slots. With slots [A, null, B, null], position 1 gives slot
        // 2, and position 2 gives -1.
        int loops = index;
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i) != null) {
                loops--;
            }
            if (loops < 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks if the provided info exist in the list.
     *
     * @param info The info to check for existence in the model.
     * @return true if the info is in the model. False otherwise.
     */
    public boolean containsItem(final Info info) {
        return slots.contains(info);
    }

    /**
     * Gets the index of provided info item.
     * @param info the item to search for in the model items.
     * @return the index of the item. -1 if the item could not be found.
     */
    public int indexOfItem(final Info info) {
        // Returns a position that counts only filled slots, not a slot index. The match is by
        // identity, unlike removeItem, which uses equals.
        int count = 0;
        for (Object object : slots) {
            if (object == null) {
                continue;
            }
            if (object == info) {
                return count;
            }
            count++;
        }
        return -1;
    }

    /**
     * Returns the info at the position provided.
     *
     * @param position The position of the info.
     * @return The a reference to the info.
     */
    public Info getItemAt(final int position) {
        int index = getIndexForPosition(position);
        // A position past the last filled slot returns the hint layer.
        return index == -1 ? this.hintLayer : (Info)this.slots.get(index);
    }

    /**
     * Gets the active info at the hint position provided.
     *
     * @return a reference to the info.
     * @exception IllegalStateException if the current hint type
     * is not folder.
     */
    public Info getHintInfo() {
        if (getHintType() != 2) {
            throw new IllegalStateException();
        }

        return (Info)this.slots.get(this.hintIndex);
    }

    /**
     * Removes the item at the given position in the model.
     *
     * @param position the position of the info that
     * will be removed from the model.
     * @return the removed Info object.
     */
    public Info removeItemAt(final int position) {

        int index = getIndexForPosition(position);
        Info info = (Info)this.slots.get(index);
        this.slots.set(index, null);
        return info;
    }

        /**
        * Returns a reference to the underlying model list.
        * @return a list with the size of 4.
        * Where null items represents empty slots.
        */
    public ArrayList getItemList() {

        // This is the live list. Changes to it change the model directly.
        return this.slots;
    }

    /**
     * Removes the first occurrence of the provided info.
     *
     * @param info the item that should be removed from the model.
     * @return true if the item was removed.
     */
    public boolean removeItem(final Info info) {
        int index = this.slots.indexOf(info);
        if (index != -1) {
            this.slots.set(index, null);
            return true;
        }
        return false;
    }

}
