/*
 * Lays out and draws a grid of child scene nodes, each of which must implement PositionProvider,
 * and keeps track of the range of children whose position, relative to a scroll offset, falls
 * between minOffset and maxOffset. selectAt searches for a child inside that window, widens the
 * hit to the full visible run, picks the middle child as the selection and then hands the range to
 * the subclass's positionItems. drawChildren and the two touch dispatchers work only on that
 * stored range. setOffsetRange must be called before selectAt, because both bounds start at 0.
 */
package com.velnenor.home.homeadd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sonyericsson.widget.BlankNode;
import com.sonyericsson.widget.SceneNode;

/**
 * <code>DividedListLayout</code> is a grid layout class that draws dividers between rows and
 * columns.
 */
public abstract class DividedListLayout extends BlankNode {
    /**
     * The divider drawable and its thickness come from a throwaway ListView, so the grid uses the
     * platform's default list divider.
     */
    private final Drawable divider;
    private final int columns;
    private final int dividerHeight;
    /**
     * Bounds for (item position minus scroll offset) that make an item count as visible; selectAt
     * and isInRange compare against them.
     */
    private float minOffset;
    private float maxOffset;
    /**
     * Set to -1 until the first selectAt that finds an item; the drawing and touch code skip all
     * children while first is -1.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    private int selectedIndex = -1;

    /**
     * @param context the context used to create the layout
     * @param columnCount the number of columns
     */
    public DividedListLayout(Context context, int columnCount) {
        ListView dummy = new ListView(context);
        divider = dummy.getDivider();
        dividerHeight = dummy.getDividerHeight();
        columns = columnCount;
    }

    /**
     * Draws one horizontal divider across the full node width, with its top edge at offsetY.
     */
    private void drawDivider(Canvas canvas, int offsetY) {
        divider.setBounds(0, offsetY, (int) getWidth(), offsetY + dividerHeight);
        divider.draw(canvas);
    }

    /**
     * Returns the currently selected item index.
     *
     * @return the selected index
     */
    public final int getAbsoluteX() {
        // Despite the method name, this returns the index chosen by the last successful selectAt,
        // or -1 before one.
        return selectedIndex;
    }

    /**
     * Selects the item at the given offset.
     *
     * @param offset the offset to select item at
     */
    public final void selectAt(float offset) {
        // The search starts from the previous selection, so a small scroll usually finds a visible
        // item in only a few steps.
        int lastIndex = selectedIndex;
        int last = getChildCount() - 1;
        // With zero or one child, the search is skipped and index 0 is used directly.
        if (last == 0 || last < 0) {
            lastIndex = 0;
        } else {
            final float min = minOffset;
            final float max = maxOffset;
            if (lastIndex < 0) {
                lastIndex = 0;
            } else if (lastIndex > last) {
                lastIndex = last;
            }
            int lastDirection = 0;
            // The step halves whenever the search reverses direction, so with a start of 5 the
            // steps run 5, 2, 1 and then 0, at which point the search stops.
            int exactStep = 5;
            while (true) {
                final PositionProvider item = (PositionProvider) getChild(lastIndex);
                float diff = item.getPosition() - offset;
                // The item sits before the window, so the search moves forward; the index is
                // clamped to the last child after each step.
                if (diff < min) {
                    if (lastDirection == -1) {
                        exactStep /= 2;
                    }
                    if (lastIndex >= last) {
                        // Integer.MIN_VALUE marks "no item in the window". The visible range and
                        // selection then keep their old values, and positionItems is still called
                        // with them.
                        lastIndex = Integer.MIN_VALUE;
                        break;
                    }
                    lastDirection = 1;
                } else if (diff > max) {
                    if (lastDirection == 1) {
                        exactStep /= 2;
                    }
                    if (lastIndex <= 0) {
                        lastIndex = Integer.MIN_VALUE;
                        break;
                    }
                    lastDirection = -1;
                } else {
                    break;
                }
                if (exactStep == 0) {
                    lastIndex = Integer.MIN_VALUE;
                    break;
                }
                lastIndex += exactStep * lastDirection;
                if (lastIndex < 0) {
                    lastIndex = 0;
                } else if (lastIndex > last) {
                    lastIndex = last;
                }
            }
        }
        if (lastIndex != Integer.MIN_VALUE) {
            final int max = getChildCount() - 1;
            final float min = minOffset;
            final float maxOff = maxOffset;
            float diff = 0;
            int first = lastIndex;
            // The backward scan stops on the first item whose diff falls below min, and the check
            // after the loop steps back over it. The forward scan below does the same against max.
            while (first > 0 && diff >= min) {
                first--;
                PositionProvider item = (PositionProvider) getChild(first);
                diff = item.getPosition() - offset;
            }
            if (diff < min) {
                first++;
            }
            int last2 = lastIndex;
            while (last2 < max && diff <= maxOff) {
                last2++;
                PositionProvider item = (PositionProvider) getChild(last2);
                diff = item.getPosition() - offset;
            }
            if (diff > maxOff) {
                last2--;
            }

            firstVisible = Math.max(first, 0);
            lastVisible = Math.min(last2, max);
            // The selection is the middle of the visible run, for example (4 + 9) >>> 1 = 6.
            selectedIndex = (first + last2) >>> 1;
        }

        positionItems(firstVisible, lastVisible, offset);
    }

    /**
     * Sets the offset range.
     *
     * @param min the min offset
     * @param max the max offset
     */
    public final void setOffsetRange(float min, float max) {
        minOffset = min;
        maxOffset = max;
    }

    /**
     * Brings the items inside the offset range.
     *
     * @param first the first item
     * @param last the last item
     * @param offset the offset
     */
    public abstract void positionItems(int first, int last, float offset);

    /**
     * Column dividers are vertical. The node is centred on offsetX, so divider i sits at offsetX +
     * (i / columns - 0.5) * width; with 2 columns and a width of 400 the single divider lands at
     * offsetX.
     */
    @Override
    public final void drawAt(Canvas canvas, float offsetX, float offsetY) {
        super.drawAt(canvas, offsetX, offsetY);
        for (int i = 1; i < columns; i++) {
            int posX = (int) (offsetX + (i / (float) columns - 0.5f) * getWidth());
            divider.setBounds(posX, 0, posX + dividerHeight, (int) getHeight());
            divider.draw(canvas);
        }
    }

    /**
     * Returns <code>true</code> if the item is in range.
     *
     * @param item the item
     * @return <code>true</code> if the item is in range
     */
    public final boolean isInRange(PositionProvider item) {
        float posY = item.getPosition() - 0;
        final float min = minOffset;
        final float max = maxOffset;
        return posY >= min && posY <= max;
    }

    @Override
    protected final void drawChildren(Canvas canvas, float offsetX, float offsetY) {
        int first = firstVisible;
        int last = lastVisible;
        // A divider is drawn above the first visible item when it is not at the start of a row,
        // above each item that starts a row, and below the last visible item.
        if (first != -1) {
            if (first % columns != 0) {
                drawDivider(canvas, (int) (offsetY + getChild(first).getTop()));
            }
            for (int i = first; i <= last; i++) {
                SceneNode item = getChild(i);
                if (i % columns == 0) {
                    drawDivider(canvas, (int) (offsetY + item.getTop()));
                }
                if (i == last) {
                    drawDivider(canvas, (int) (offsetY + item.getBottom()));
                }
                item.drawAt(canvas, offsetX, offsetY);
            }
        }
    }

    /**
     * Touch goes first to the middle visible child, then back toward firstVisible, then forward
     * from the middle toward lastVisible. The first child that consumes the event ends the search;
     * if none does, the node's own onTouch runs.
     */
    @Override
    public final boolean dispatchTouch(MotionEvent event) {
        final int first = firstVisible;
        final int last = lastVisible;
        if (first != -1 && last != -1) {
            final int searchStart = (first + last) / 2;
            for (int i = searchStart; i >= first; i--) {
                if (getChild(i).dispatchTouch(event)) {
                    return true;
                }
            }

            for (int i = searchStart + 1; i <= last; i++) {
                if (getChild(i).dispatchTouch(event)) {
                    return true;
                }
            }
        }
        return onTouch(event);
    }

    /**
     * Sorting is skipped, and children are drawn in index order over the visible range only.
     */
    @Override
    protected final void drawSorted(Canvas canvas, float offsetX, float offsetY) {
        drawChildren(canvas, offsetX, offsetY);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        final int first = firstVisible;
        final int last = lastVisible;
        if (first != -1 && last != -1) {
            final int searchStart = (first + last) / 2;
            for (int i = searchStart; i >= first; i--) {
                if (getChild(i).dispatchTouchEvent(event)) {
                    return true;
                }
            }

            for (int i = searchStart + 1; i <= last; i++) {
                if (getChild(i).dispatchTouchEvent(event)) {
                    return true;
                }
            }
        }
        return onTouchEvent(event);
    }
}
