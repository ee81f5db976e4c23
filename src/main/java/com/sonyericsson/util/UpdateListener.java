/*
 * A single no-argument callback; implementations hold all the state they need themselves.
 */
package com.sonyericsson.util;

/**
 * Implemented by pooled objects: onUpdate is called when the holder releases the instance, and
 * the instance returns itself to its pool there.
 */
public interface UpdateListener {
    void onUpdate();
}
