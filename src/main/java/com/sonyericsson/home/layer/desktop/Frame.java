/*
 * One animation end for an item: its bounds and its alpha from 0 to 255.
 */
package com.sonyericsson.home.layer.desktop;

import android.graphics.RectF;

final class Frame {
    int alpha;

    RectF bounds;

    private Frame() {
    }

    Frame(byte unused) {
        this();
    }

}
