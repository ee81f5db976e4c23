package com.sonyericsson.home.layer.desktop;

/**
 * Per-item animation frames, widget flag, velocity and draw order.
 */
final class ItemState {
    boolean isWidget;

    Frame fromFrame;

    Frame toFrame;

    float velocityX;

    float velocityY;

    int zOrder;

    private ItemState() {
    }

    ItemState(byte unused) {
        this();
    }

}
