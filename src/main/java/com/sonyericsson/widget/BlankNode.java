/*
 * A zero-size node whose draw step does nothing, useful for grouping child nodes.
 */
package com.sonyericsson.widget;

import android.graphics.Canvas;

/**
 * Blank scene node.
 */
public class BlankNode extends SceneNode {

    public BlankNode() {
        setSize(0, 0);
    }

    @Override
    public final void onDraw(Canvas canvas, float x, float y) {
    }
}
