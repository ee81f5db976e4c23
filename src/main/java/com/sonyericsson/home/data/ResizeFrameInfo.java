/*
 * Wraps the resize frame view as an Info so it can travel where items do. Its bounds are read from
 * the view on each call, and the base defaults of no intent and no package apply.
 */
package com.sonyericsson.home.data;

import android.graphics.Rect;
import android.view.View;

import com.sonyericsson.home.layer.desktop.DesktopResizeFrameView;

/**
 * The frame shown around a widget being resized. It is never stored and keeps identity equality.
 */
public class ResizeFrameInfo extends Info {
    private final DesktopResizeFrameView frameView;

    public ResizeFrameInfo(DesktopResizeFrameView frameView) {
        this.frameView = frameView;
    }

    public View getFrameView() {
        return frameView;
    }

    /**
     * The frame's pixel bounds.
     */
    public Rect getBounds() {
        return frameView.getFrameRect();
    }
}
