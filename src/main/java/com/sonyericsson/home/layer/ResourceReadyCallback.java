package com.sonyericsson.home.layer;

/**
 * Callback for when the resource load queue is ready.
 */
public interface ResourceReadyCallback {
    /**
     * Called once every info waited for has its icon, or at once when nothing is pending.
     */
    void onQueueReady();
}
