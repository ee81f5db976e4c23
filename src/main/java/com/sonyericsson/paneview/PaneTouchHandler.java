/*
 * Translates PaneTouchTracker callbacks into PaneView state. A press selects the item under the
 * finger, and a tap or long press acts on that selection or falls back to the pane click listener.
 * Drags shift paneDynamics (horizontal) or scrollDynamics (vertical) by the finger delta, and a
 * fling launches the matching dynamics with the release velocity. pane.selectedItem is shared with
 * the key and focus listeners, and the horizontal flag carries the drag axis to onFling.
 */
package com.sonyericsson.paneview;

import android.os.SystemClock;
import android.widget.AdapterView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.util.NumberUtils;

final class PaneTouchHandler implements PaneTouchListener {
    /**
     * Set by the last drag callback; the tracker only flings after a drag callback in the same
     * gesture, so onFling always sees that gesture's axis.
     */
    private boolean horizontal;
    final PaneView pane;

    PaneTouchHandler(final PaneView p) {
        pane = p;
    }

    @Override
    public void onDragStart() {
        pane.selectedItem = null;
        pane.invalidate(pane.dirtyRect);
    }

    @Override
    public void onFling(final float velX, final float velY) {
        if (!horizontal) {
            final float normalizedVel = PaneView.pixelsToPaneOffset(pane, -velY);
            final float currentPos = pane.scrollDynamics.getPosition();
            pane.scrollDynamics.start(currentPos, normalizedVel, SystemClock.uptimeMillis());
            pane.scrollDynamics.setMaxPosition(pane.maxScroll);
            pane.scrollDynamics.setMinPosition(0);

            if (pane.dragEnabled) {
                HomeScreenSettings.handleSwipe(velY);
            }

        } else {

            final float normalizedVel = PaneView.pixelsToPaneOffset(pane, -velX);

            final float currentPos = pane.paneDynamics.getPosition();

            int minPos = 0;
            // Allowed settle range: for 5 items it is 0..4, or -1..5 with infiniteScroll, one slot
            // beyond each end.
            int maxPos = pane.itemCount - 1;

            if (pane.infiniteScroll) {
                minPos--;
                maxPos++;
            }
            pane.paneDynamics.start(currentPos,  normalizedVel, SystemClock.uptimeMillis());
            final float roundPos = NumberUtils.clampInt(Math.round(currentPos), minPos,
                    maxPos);
            float velToUse = PaneView.adjustFlingTarget(pane, velX, currentPos, roundPos);
            // A target before the first pane wraps: the animation restarts at rest at itemCount,
            // one past the last pane, and settles on the last pane; for example, with 5 items it
            // starts at 5 and settles on 4.
            if (velToUse < 0) {
                HomeScreenSettings.setWallpaperMode(pane, 1);
                velToUse = pane.itemCount - 1;
                pane.paneDynamics.start(velToUse + 1, 0, SystemClock.uptimeMillis());
            }
            // The mirror case restarts at -1 and settles on pane 0; after the wrap above, the
            // target is itemCount - 1, so both branches never run together.
            if (velToUse > pane.itemCount - 1) {
                HomeScreenSettings.setWallpaperMode(pane, 2);
                pane.paneDynamics.start(-1, 0, SystemClock.uptimeMillis());
                velToUse = 0;
            }
            // Equal min and max pin the animation to the single chosen pane.
            pane.paneDynamics.setMaxPosition(velToUse);
            pane.paneDynamics.setMinPosition(velToUse);
        }
    }

    @Override
    public void onHorizontalDrag(final int velX) {
        final boolean wrap = pane.infiniteScroll;

        pane.notifyInteraction();

        // Avoid intercepting by parent
        pane.getParent().requestDisallowInterceptTouchEvent(true);

        horizontal = true;
        float currentPos = pane.paneDynamics.getPosition();

        int compensatedVel = velX;
        // If someone scrolls way past first or last item, give the finger
        // a little more resistance (only applies to non-infinite scroll)
        if (!wrap && (currentPos  < 0
                || currentPos  > pane.itemCount - 1)) {
            // The int compound assignment truncates, so for example 10 pixels become 4.
            compensatedVel *= 0.4f;
        }
        currentPos -= PaneView.pixelsToPaneOffset(pane, compensatedVel);
        pane.paneDynamics.start(currentPos , 0, SystemClock.uptimeMillis());
        pane.updateVisibleItems();

        HomeScreenSettings.initPaneViewOnce(pane);
    }

    @Override
    public void onTap(final int x, final int y) {
        if (pane.selectedItem != null
                && pane.selectedItem.itemView != null
                && !pane.adapter.isPaneFixed(pane.selectedItem.position)
                && pane.adapter.isEnabled(pane.selectedItem.position)) {

            pane.performItemClick(pane.selectedItem.itemView, pane.selectedItem.position,
                    pane.selectedItem.itemId);
        } else {
            // A fixed or disabled selected item swallows the tap; the pane listener only hears
            // taps where no item was selected.
            if (pane.selectedItem == null) {
                if (pane.touchListener != null) {
                    pane.touchListener.onPaneClick(x, y);
                }
            }
        }
    }

    @Override
    public void onTouchCancel() {
        pane.selectedItem = null;
        // The tracker calls this at the end of every gesture, taps and flings included, so the
        // press selection is always cleared afterwards.
        PaneView.scheduleUpdate(pane);
    }

    @Override
    public void onVerticalDrag(final int velY) {
        pane.notifyInteraction();

        // Avoid intercepting by parent
        pane.getParent().requestDisallowInterceptTouchEvent(true);

        horizontal = false;
        final float currentPos = pane.scrollDynamics.getPosition();
        int compensatedVel = velY;
        // If someone scrolls way past first or last item, give the finger
        // a little more resistance
        if (currentPos < 0 || currentPos > pane.maxScroll) {
            compensatedVel *= 0.4f;
        }
        pane.scrollDynamics.start(currentPos - PaneView.pixelsToPaneOffset(pane, compensatedVel), 0, SystemClock
                .uptimeMillis());
        pane.updateVisibleItems();
    }

    @Override
    public boolean onLongPress(final int x, final int y) {
        // Returning true lets the tracker mark the touch LONGPRESSED, which suppresses the tap on
        // release.
        if (pane.selectedItem != null) {
            final AdapterView.OnItemLongClickListener listener = pane.getOnItemLongClickListener();
            if (listener != null && pane.selectedItem.itemView != null) {
                listener.onItemLongClick(pane, pane.selectedItem.itemView, pane.selectedItem.
                        position, pane.selectedItem.itemId);
                pane.selectedItem = null;
                pane.invalidate(pane.dirtyRect);
                return true;
            }
        } else {
            if (pane.touchListener != null) {
                return pane.touchListener.onPaneLongClick(x, y);
            }
        }
        return false;
    }

    @Override
    public void onPointerUp(final int x, final int y) {
        // Reports only lifts of a secondary finger, and only when findItemAt finds no item at that
        // point.
        if (pane.touchListener != null && PaneView.findItemAt(pane, x, y) == null) {
            pane.touchListener.onPaneTouch(x, y);
        }
    }

    @Override
    public void onPressDown(final int x, final int y) {
        // Drops any scheduled layout, then selects whatever item findItemAt returns under the
        // finger, possibly null, and redraws dirtyRect.
        pane.cancelScheduledLayout();
        pane.selectedItem = PaneView.findItemAt(pane, x, y);
        pane.invalidate(pane.dirtyRect);
    }
}
