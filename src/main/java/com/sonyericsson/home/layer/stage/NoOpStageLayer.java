package com.sonyericsson.home.layer.stage;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.home.layer.PaneAnimationProvider;

/**
 * A "No OPeration" stage pane layer implementation that provides no animation.
 *
 * @see StageController
 */
public final class NoOpStageLayer extends PaneAnimationProvider {

    /**
     * Creates a new instance.
     */
    public NoOpStageLayer() {
    }

    @Override
    public OverlayEffect createAnimation() {
        // Returning null means the stage pane runs no overlay animation.
        return null;
    }
}
