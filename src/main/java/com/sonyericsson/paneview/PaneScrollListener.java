/*
 * Binds a ScrollerBase to a PaneView; its advance and start overrides have empty bodies and change
 * no pane state.
 */
package com.sonyericsson.paneview;

import com.sonyericsson.util.ScrollerBase;

final class PaneScrollListener extends ScrollerBase {
    final PaneView pane;

    PaneScrollListener(final PaneView p) {
        pane = p;
    }

    @Override
    protected void advance(final int time) {
    }

    @Override
    public void start(final float from, final float velocity, final long time) {
    }
}
