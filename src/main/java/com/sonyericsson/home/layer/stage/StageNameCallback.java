package com.sonyericsson.home.layer.stage;

/**
 * Interface to act as dialog controller for the new folder popup dialog.
 */
public interface StageNameCallback {
    /**
     * Notify the listener that the name has changed.
     * @param name the new name for the folder.
     */
    void onNameChanged(String name);

    /**
     * Notify the listener that the dialog has been dismissed.
     */
    void onDismiss();
}
