/*
 * Pane animation provider whose createAnimation always returns null, so it supplies no overlay
 * effect.
 */
package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.layer.PaneAnimationProvider;

/**
 * Null implementation of desktop layer animation.
 */
public final class NullDesktopLayer extends PaneAnimationProvider {
    @Override
    protected OverlayEffect createAnimation() {
        return null;
    }
}
