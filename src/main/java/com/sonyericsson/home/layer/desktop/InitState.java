/*
 * Stages of desktop setup: nothing loaded, model loaded, then adapter and widgets ready.
 */
package com.sonyericsson.home.layer.desktop;

enum InitState {
    UNINITIALIZED,
    MODEL_INITIALIZED,
    INITIALIZED
}
