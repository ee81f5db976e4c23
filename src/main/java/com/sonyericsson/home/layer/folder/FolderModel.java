/*
 * Holds the folder's group and the current drag insertion index, which FolderGrid reads to leave a
 * gap when it lays out items.
 */
package com.sonyericsson.home.layer.folder;

import com.sonyericsson.home.data.InfoGroup;

public final class FolderModel {
    private InfoGroup group;
    // -1 while no drag position is set
    private int index = -1;

    public final InfoGroup getGroup() {
        return this.group;
    }

    public final void setGroup(InfoGroup group) {
        this.group = group;
    }

    /**
     * Returns true only when the stored index actually changes, so callers can tell whether the
     * layout moved.
     */
    public final boolean updateIndex(int index) {
        boolean indexChanged = false;
        if (index != this.index) {
            this.index = index;
            indexChanged = true;
        }
        return indexChanged;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void resetIndex() {
        this.index = -1;
    }
}
