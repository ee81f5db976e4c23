package com.sonyericsson.home.layer.desktop;

import com.sonyericsson.grid.CellRect;

/**
 * An extension of {@link CellRect},
 * which adds the pane as a part of the coordinates.
 */
public class DesktopRect extends CellRect {

    /**
     * The pane where the rectangle is located. [0..n>]
     */
    public int pane;

    /**
     * Check if this rectangle collides with another. The pane coordinate is
     * accounted for in the calculation.
     *
     * @param other The other rectangle.
     * @return True of they overlap in any way.
     */
    public final boolean intersects(final DesktopRect other) {
        // Spans are half-open. Column 0 with span 2 and column 2 do not overlap, because 2 < 0 + 2
        // is false.
        return other.pane == pane &&
                other.column < column + columnSpan && column < other.column + other.columnSpan &&
                other.row < row + rowSpan && row < other.row + other.rowSpan;
    }

    /**
     * Copy the values from another rectangle.
     *
     * @param other
     *            The rectangle from which to copy the values.
     */
    public final void copyFrom(final DesktopRect other) {
        super.copyFrom(other);
        pane = other.pane;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;

        if (this == o) {
            result = true;
        } else if (super.equals(o) && getClass() == o.getClass()) {
            DesktopRect that = (DesktopRect)o;

            if (pane == that.pane) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Always throws, so instances cannot be used as keys in hash-based collections.
        throw new UnsupportedOperationException();
    }
}
