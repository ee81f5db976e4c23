package com.sonyericsson.home.layer;

/**
 * Callback to be triggered when a task is completed.
 */
public interface CompletionCallback {
    /**
     * Called when a task is completed.
     */
    void onComplete();
}
