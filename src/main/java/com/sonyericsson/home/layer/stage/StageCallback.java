package com.sonyericsson.home.layer.stage;

import com.sonyericsson.home.data.Info;

/**
 * Callback interface to be notified of events occurred in the stage UI.
 */
public interface StageCallback {

    /**
     * Notify listener of a stage dismiss event.
     */
    void onFinish();

    /**
     * Notify listener of a drag start event.
     */
    void onDragStart();

    /**
     * Notify listener of a drag end event.
     */
    void onDragEnd();

    /**
     * Notify the callback with an item that has been dropped but not handled.
     *
     * @param info The standard system info that was dropped.
     * @param system The OS specific drop info object.
     */
    void onItemDrop(Info info, Object system);

    /**
     * Notify listener when an info has been selected in the stage.
     *
     * @param info The created info that was selected.
     */
    void onItemSelected(Info info);

    /**
     * Sets the callback for the name folder dialog that pops up.
     *
     * @param callback the callback listener
     */
    void setCallback(StageNameCallback callback);
}
