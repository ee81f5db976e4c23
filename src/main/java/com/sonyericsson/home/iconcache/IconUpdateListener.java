package com.sonyericsson.home.iconcache;

import com.sonyericsson.home.data.Info;

/**
 * Interface for receiving updates on icons.
 */
public interface IconUpdateListener {
    /**
     * Called by the icon cache whenever an icon for a type was updated.
     * @param item The item for which the icon was updated
     */
    void onIconUpdated(Info item);
}
