/*
 * Holds a mutable rectangle on a cell grid, given by its top-left cell and its span in columns and
 * rows, filled in place by copyFrom or by writing the public fields.
 */
package com.sonyericsson.grid;

/**
 * Designates a rect spanning one or more adjacent cells.
 */
public class CellRect {
    /**
     * The leftmost column of the rect.
     */
    public int column;

    /**
     * The topmost row of the rect.
     */
    public int row;

    /**
     * Number of columns and rows covered, counted from column and row; a span of 1 covers one
     * cell.
     */
    public int columnSpan;
    public int rowSpan;

    public CellRect() {
    }

    public CellRect(CellRect r) {
        this.copyFrom(r);
    }

    public final void copyFrom(CellRect r) {
        column = r.column;
        row = r.row;
        columnSpan = r.columnSpan;
        rowSpan = r.rowSpan;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        CellRect cellRect = (CellRect)o;

        if (column != cellRect.column)
            return false;
        if (columnSpan != cellRect.columnSpan)
            return false;
        if (row != cellRect.row)
            return false;
        if (rowSpan != cellRect.rowSpan)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Always throws, so a CellRect can't be used in a HashMap or HashSet even though equals
        // compares all four fields.
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        return "(" + column + ", " + row + ") + (" + columnSpan + ", " + rowSpan + ")";
    }
}
