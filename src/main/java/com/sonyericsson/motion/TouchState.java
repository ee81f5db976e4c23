/*
 * States of the single touch that TouchTracker follows.
 */
package com.sonyericsson.motion;

public enum TouchState {
    RELEASED, PRESSED, LONG_PRESSED, DRAGGING;
}
