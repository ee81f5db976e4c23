package com.sonyericsson.home.layer.folder;

/**
 * Utility methods for the sides of a Folder.
 */
public final class FolderSides {

    /** The popup is placed to the left of its anchor. */
    public static final int LEFT = 0;
    /** The popup is placed to the right of its anchor. */
    public static final int RIGHT = 1;
    /** The popup is placed above its anchor. */
    public static final int TOP = 2;
    /** The popup is placed below its anchor. */
    public static final int BOTTOM = 3;

    /**
     * @param arrowSide specifies a side of the folder
     * @return true if the specified arrow side is vertical (top or bottom)
     */
    public static boolean isVerticalSide(int arrowSide) {
        // Any other value, including one outside the four constants, counts as horizontal.
        return FolderSides.TOP == arrowSide || FolderSides.BOTTOM == arrowSide;
    }
}
