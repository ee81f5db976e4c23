/*
 * Applies scroller positions to an AddWidgetView. The content offset is clamped to the scroll
 * range, and movement past either end pulls the top or bottom edge effect. The content node is
 * then moved, and the list layout and the optional paged loader are told the new place.
 * onScrollEnd releases any edge effect still active.
 */
package com.velnenor.home.homeadd;

final class OverscrollListener implements ScrollListener {
    final AddWidgetView view;

    OverscrollListener(AddWidgetView view) {
        this.view = view;
    }

    @Override // com.velnenor.home.homeadd.ScrollListener
    public final void onScrollStart() {
        this.view.invalidate();
    }

    @Override // com.velnenor.home.homeadd.ScrollListener
    public final void onPositionChanged(float pixelPos) {
        float startEdge = this.view.scroller.getMaxPosition();
        float endEdge = this.view.scroller.getMinPosition();
        // lastPosition is updated before branching, so each call measures its movement from the
        // previous call.
        float delta = pixelPos - this.view.lastPosition;
        this.view.lastPosition = pixelPos;
        if (pixelPos < endEdge) {
            this.view.scrollOffset = endEdge;
            // Only outward movement past the edge pulls, as a fraction of the view height. For
            // example, with height 1000 a move from -10 to -30 gives delta -20 and pull 0.02.
            float pull = (0.0f - delta) / this.view.getHeight();
            if (pull > 0.0f) {
                this.view.topEdgeEffect.onPull(pull);
                this.view.awakenScrollBars();
            }
        } else if (pixelPos > startEdge) {
            this.view.scrollOffset = startEdge;
            // Same rule past the max: a move from 1010 to 1030 with height 1000 gives pull 0.02.
            float pull2 = delta / this.view.getHeight();
            if (pull2 > 0.0f) {
                this.view.bottomEdgeEffect.onPull(pull2);
                this.view.awakenScrollBars();
            }
        } else {
            // In range, the offset follows the position, and any lingering edge effect is stopped
            // at once.
            this.view.scrollOffset = pixelPos;
            if (!this.view.topEdgeEffect.isFinished()) {
                this.view.topEdgeEffect.finish();
            }
            if (!this.view.bottomEdgeEffect.isFinished()) {
                this.view.bottomEdgeEffect.finish();
            }
            this.view.awakenScrollBars();
        }
        this.view.listLayout.selectAt(this.view.scrollOffset);
        // The content is drawn shifted up by the clamped offset, never by the raw overscrolled
        // position.
        this.view.contentNode.setLocation(0.0f, -this.view.scrollOffset);
        // pagedLoader may be null. When present, it receives listLayout.getAbsoluteX() as its
        // position.
        if (this.view.pagedLoader != null) {
            this.view.pagedLoader.setPosition(this.view.listLayout.getAbsoluteX(), false);
        }
        this.view.invalidate();
    }

    @Override // com.velnenor.home.homeadd.ScrollListener
    public final void onScrollEnd() {
        if (!this.view.topEdgeEffect.isFinished()) {
            this.view.topEdgeEffect.onRelease();
        }
        if (!this.view.bottomEdgeEffect.isFinished()) {
            this.view.bottomEdgeEffect.onRelease();
        }
    }
}
