package com.sonyericsson.paneview;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;

/**
 * <p>The algorithm used for finding the next focusable view in a given direction
 * from a view that currently has focus.</p>
 */
public final class PaneFocusFinder {

    /**
     * These scratch rects are reused by every search, so one finder must not run two searches at
     * the same time.
     */
    Rect searchRect = new Rect();

    Rect tempRect = new Rect();

    Rect bestRect = new Rect();

    /**
     * Combines the major and minor axis distances, weighting the major axis more
     * heavily. This favors views that are aligned along the axis.
     *
     * @param major The distance on the major axis.
     * @param minor The distance on the minor axis.
     * @return The weighted distance.
     */
    private static int weightedDistanceSquared(final int major, final int minor) {
        // The major axis counts 13 times as much. Example: major 2 and minor 3 give 9 + 52 = 61,
        // while major 3 and minor 0 give 117. A closer but misaligned view beats a farther aligned
        // one.
        return (minor * minor) + (13 * major * major);
    }

    /**
     * Is rect1 a better candidate than rect2 for a focus search in a particular
     * direction from a source rect?  This is the core routine that determines
     * the order of focus searching.
     *
     * @param direction the direction (up, down, left, right)
     * @param source The source we are searching from.
     * @param rect1 The candidate rectangle.
     * @param rect2 The current best candidate.
     * @return Whether the candidate is the new best.
     */
    static boolean isBetterCandidate(final int direction, final Rect source,
            final Rect rect1, final Rect rect2) {

        //does r1 intersect the source rect
        //      does it intersect along the minor axis or major axis
        //          if major only then the other is not applicable
        //          else pick shortest distance based on minor axis
        //does r2 intersect the source rect
        //does r1 lie on the correct side of the source rect
        //does r2 lie on the correct side of the source rect
        // smallest

        // to be a better candidate, need to at least be a candidate in the first
        // place :-)
        if (!isInDirection(source, rect1, direction)) {
            // A rect that does not lie in the search direction never wins, whatever the current
            // best is.
            return false;
        }

        // A best that is not in the direction, such as the initial placeholder, loses to any valid
        // candidate.
        if (!isInDirection(source, rect2, direction)
                || isCandidate(direction, source, rect1, rect2)) {
            return true;
        }

        // Otherwise the beam rule is checked the other way round, and then the smaller weighted
        // distance decides. On a tie rect2 is kept.
        return !isCandidate(direction, source, rect2, rect1)
                && weightedDistanceSquared(majorAxisDistance(direction, source, rect1),
                minorAxisDistance(direction, source, rect1)) <
                weightedDistanceSquared(majorAxisDistance(direction, source, rect2),
                        minorAxisDistance(direction, source, rect2));

    }

    /**
     * The two rects overlap on the axis across the direction. The comparisons are inclusive, so
     * edges that only touch still count as in the beam.
     */
    private static boolean isInBeam(final int direction, final Rect source,
            final Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                return source.bottom >= dest.top && source.top <= dest.bottom;
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                return source.right >= dest.left && source.left <= dest.right;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }


    /**
     * Fine the distance from the edge furthest in the given direction
     *   of source to the edge nearest in the given direction of dest.  If the
     *   dest is not in the direction from source, return 0.
     *
     * @param direction the direction (up, down, left, right)
     * @param source The source rect.
     * @param dest The dest rect.
     * @return The distance.
     */
    private static int majorAxisDistance(final int direction, final Rect source,
            final Rect dest) {
        // An overlapping dest, or one on the wrong side, gives a negative raw distance. That value
        // is clamped to 0.
        return Math.max(0, majorAxisDistanceRaw(direction, source, dest));
    }

    /**
     * This is a signed gap. Example for FOCUS_RIGHT: source.right 100 and dest.left 130 give 30.
     * If the rects overlap, the result is negative.
     */
    private static int majorAxisDistanceRaw(final int direction, final Rect source,
            final Rect dest) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return source.left - dest.right;
            case View.FOCUS_RIGHT:
                return dest.left - source.right;
            case View.FOCUS_UP:
                return source.top - dest.bottom;
            case View.FOCUS_DOWN:
                return dest.top - source.bottom;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }
    /**
     * Find the distance from the center of source to the center of dest
     *   on the minor axis.  If they overlap, return 0.
     *
     * @param direction the direction (up, down, left, right)
     * @param source The source rect.
     * @param dest The dest rect.
     * @return The distance.
     */
    private static int minorAxisDistance(final int direction, final Rect source,
            final Rect dest) {
        // Integer halving rounds centres down. Example: top 0 and height 5 give a centre of 2.
        switch (direction) {
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                // the distance between the center verticals
                return Math.abs(
                        ((source.top + source.height() / 2) -
                                ((dest.top + dest.height() / 2))));
            case View.FOCUS_UP:
            case View.FOCUS_DOWN:
                // the distance between the center horizontals
                return Math.abs(
                        ((source.left + source.width() / 2) -
                                ((dest.left + dest.width() / 2))));
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * <p>Find the view among the given views that best takes focus on the given
     * side of the currently focused view.</p>
     *
     * @param views The views to find the next focusable view in.
     * @param focused The currently focused view.
     * @param direction The direction in which the focus search is performed.
     * @return the next focusable view or null.
     */
    public View findNextFocus(final ArrayList views, final View focused,
            final int direction) {

        final Rect focusedRect = this.searchRect;


        // The source is a zero-size point built from the focused view's scroll offsets. For RIGHT
        // and DOWN it is the scrolled top-left corner. For LEFT and UP it is the scrolled
        // bottom-right corner. Any other direction leaves the previous searchRect in place, and
        // the search then throws IllegalArgumentException at the first candidate it compares.
        switch (direction) {
            case View.FOCUS_RIGHT:
            case View.FOCUS_DOWN:
                final int otherWayScroll = focused.getScrollX();
                final int otherWayScroll2 = focused.getScrollY();
                focusedRect.set(otherWayScroll, otherWayScroll2, otherWayScroll,
                        otherWayScroll2);
                break;
            case View.FOCUS_LEFT:
            case View.FOCUS_UP:
                final int scroll = focused.getScrollY() + focused.getHeight();
                final int scroll2 = focused.getScrollX() + focused.getWidth();
                focusedRect.set(scroll2, scroll, scroll2, scroll);
                break;
            default:
                break;
        }

        return findNextFocusInRect(views, focused, focusedRect, direction);
    }

    /**
     * Find the next focus from a certain position in the view.
     * @param views The views to find the next focusable view in.
     * @param focused The currently focused view.
     * @param rect The search area.
     * @param direction The direction in which the focus search is performed.
     * @return the next focusable view or null.
     */
    public View findNextFocusFromRect(final ArrayList views, final View focused,
            final Rect rect, final int direction) {
        // The rect is used as given, in the same coordinates that candidates are mapped into
        // below.
        return findNextFocusInRect(views, focused, rect, direction);
    }

    private View findNextFocusInRect(final ArrayList views, final View focused,
            final Rect focusedRect, final int direction) {
        // initialize the best candidate to something impossible
        // (so the first plausible view will become the best choice)
        final Rect bestCandidateRect = bestRect;
        // The placeholder best is the source shifted one pixel past its own size, against the
        // direction. It is therefore never in the direction. Example for LEFT with source 10..20:
        // the best becomes 21..31, so the first candidate in the direction replaces it.
        bestCandidateRect.set(focusedRect);
        switch (direction) {
            case View.FOCUS_LEFT:
                bestCandidateRect.offset(focusedRect.width() + 1, 0);
                break;
            case View.FOCUS_RIGHT:
                bestCandidateRect.offset(-(focusedRect.width() + 1), 0);
                break;
            case View.FOCUS_UP:
                bestCandidateRect.offset(0, focusedRect.height() + 1);
                break;
            case View.FOCUS_DOWN:
                bestCandidateRect.offset(0, -(focusedRect.height() + 1));
                break;
            default:
                break;
        }
        View closest = null;

        int numFocusables = views.size();
        for (int i = 0; i < numFocusables; i++) {
            // The list is raw. An entry that is not a View throws ClassCastException.
            final View focusable = (View) views.get(i);

            // only interested in other non-root views
            if (focusable == null || focusable == focused) {
                continue;
            }

            // get focus bounds of other view in same coordinate system
            focusable.getDrawingRect(this.tempRect);
            Rect otherRect = tempRect;

            if (focusable != focused) {

                View child = focusable;
                ViewParent parent;
                // Walk up from the candidate, adding each view's position minus its scroll. The
                // walk stops when the parent is focused or null.
                while (true) {
                    parent = child.getParent();
                    if (parent == focused || parent == null) {
                        break;
                    }
                    otherRect.offset(child.getLeft() - child.getScrollX(), child.getTop()
                            - child.getScrollY());
                    child = (View) parent;
                }
                // After the loop this condition always holds, so the last view reached also adds
                // its offset.
                if (parent == focused || parent == null) {
                    otherRect.offset(child.getLeft() - child.getScrollX(), child.getTop()
                            - child.getScrollY());
                }

            }

            // The comparison is strict, so among equally good views the earlier one in the list
            // wins.
            if (isBetterCandidate(direction, focusedRect, otherRect, bestCandidateRect)) {
                bestCandidateRect.set(otherRect);
                closest = focusable;
            }

        }
        // The result is null when no view lies in the direction, including when the list is empty
        // or holds only focused.
        return closest;
    }

    /**
     * Does the candidate lie in the beam of the source while the current best does
     * not, so that the candidate beats the best one?
     *
     * @param direction the direction (up, down, left, right)
     * @param source The source we are searching from.
     * @param candidate The candidate rectangle.
     * @param best The current best candidate.
     * @return Whether the candidate beats the best one.
     */
    private static boolean isCandidate(final int direction, final Rect source,
            final Rect candidate, final Rect best) {

        // The candidate can win only if it is in the beam and the best is not.
        boolean toDirection = false;
        boolean intersects = isInBeam(direction, source, candidate);
        boolean other = isInBeam(direction, source, best);
        if (other || !intersects) {
            return false;
        }

        switch (direction) {
            case View.FOCUS_LEFT:
                toDirection = source.left >= best.right;
                break;
            case View.FOCUS_RIGHT:
                toDirection = source.right <= best.left;
                break;
            case View.FOCUS_UP:
                toDirection = source.top >= best.bottom;
                break;
            case View.FOCUS_DOWN:
                toDirection = source.bottom <= best.top;
                break;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }

        // For LEFT and RIGHT, a candidate in the beam always beats a best outside it. The same is
        // true for UP and DOWN when the best does not lie wholly past the source.
        if (!toDirection || direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
            return true;
        }

        // When the best lies wholly past the source, the candidate must start nearer than the
        // best's far edge, and that far edge counts as at least 1. Example for DOWN: source.bottom
        // 100, best 120..160 gives a far edge of 60. A candidate starting at 150 (distance 50)
        // wins.
        final int farEdgeDist = majorAxisDistance(direction, source, candidate);
        final int nearEdgeDist = Math.max(1, farEdgeDistance(direction, source, best));
        return (farEdgeDist < nearEdgeDist);
    }

    /**
     * The dest must reach beyond the source's leading edge. Overlap is allowed. The second
     * alternative covers zero-width sources whose edge equals the dest edge. Example for LEFT:
     * source 100..200 and dest 50..150 count.
     */
    private static boolean isInDirection(final Rect source,
            final Rect dest, final int direction) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return (source.right > dest.right || source.left >= dest.right)
                        && source.left > dest.left;
            case View.FOCUS_RIGHT:
                return (source.left < dest.left || source.right <= dest.left)
                        && source.right < dest.right;
            case View.FOCUS_UP:
                return (source.bottom > dest.bottom || source.top >= dest.bottom)
                        && source.top > dest.top;
            case View.FOCUS_DOWN:
                return (source.top < dest.top || source.bottom <= dest.top)
                        && source.bottom < dest.bottom;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * This is measured from the source's leading edge to the dest's far edge. Example for RIGHT:
     * source.right 100 and dest.right 180 give 80.
     */
    private static int farEdgeDistance(final int direction, final Rect source,
            final Rect destination) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return source.left - destination.left;
            case View.FOCUS_RIGHT:
                return destination.right - source.right;
            case View.FOCUS_UP:
                return source.top - destination.top;
            case View.FOCUS_DOWN:
                return destination.bottom - source.bottom;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }
}
