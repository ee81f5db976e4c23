package com.sonyericsson.paneview;

import com.sonyericsson.effects.OverlayEffect;

/**
 * Supplies the effects that animate single items of a {@link PaneView}, set with
 * {@link PaneView#setRendererFactory(PaneSource)}. Each effect is handed back through
 * {@link #setPane(OverlayEffect)} once it is done.
 */
public interface PaneSource {

    /**
     * @return the effect for an item newly added at the adapter position, or null
     */
    OverlayEffect getPane(int position);

    /**
     * @return the effect for a visible item that moved, or null
     */
    OverlayEffect getNextPane();

    /**
     * @return the effect for a removed item animating out, or null
     */
    OverlayEffect getCurrentPane();

    /**
     * @return the standard effect of the item at the adapter position while standard renderers
     *         are enabled, or null
     */
    OverlayEffect getPaneAt(int position);

    /**
     * Takes back an effect that the pane view no longer uses.
     */
    void setPane(OverlayEffect effect);
}
