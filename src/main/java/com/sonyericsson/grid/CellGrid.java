package com.sonyericsson.grid;

import android.graphics.Rect;

/**
 * Utilities for converting between Rects and CellRects.
 */
public final class CellGrid {
    /**
     * Cell size in pixels; both divide pixel values in the methods below, so neither may be zero.
     */
    public int cellWidth;
    public int cellHeight;
    public GridSize gridSize;

    public CellGrid(int cellWidth, int cellHeight, GridSize gridSize) {
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.gridSize = gridSize;
    }

    /**
     * Converts pixel coordinates to cell coordinates.
     * 
     * @param x X coordinate.
     * @param y Y coordinate.
     * @param out Output cell location.
     */
    public final void toCell(int x, int y, CellPoint out) {
        // Integer division truncates toward zero, so x from -cellWidth+1 to cellWidth-1 all map to
        // column 0; nothing clamps the result to the grid.
        out.column = x / cellWidth;
        out.row = y / cellHeight;
    }

    /**
     * Converts a cell rect to a pixel rect.
     * 
     * @param cellRect Input cell rect.
     * @param out Output pixel rect.
     */
    public final void toPixelRect(CellRect cellRect, Rect out) {
        out.left = cellRect.column * cellWidth;
        out.top = cellRect.row * cellHeight;
        out.right = (cellRect.column + cellRect.columnSpan) * cellWidth;
        out.bottom = (cellRect.row + cellRect.rowSpan) * cellHeight;
    }

    /**
     * Converts a pixel rect to a cell rect.
     * 
     * @param r Input pixel rect.
     * @param cr Output cell rect.
     * @return true if conversion was possible, otherwise false.
     * @throws IllegalArgumentException if the rect has a negative width or height.
     */
    public final boolean toCellRect(Rect r, CellRect cr) {
        if (r.right < r.left || r.bottom < r.top) {
            throw new IllegalArgumentException();
        }

        // Ceiling of size over cell size: width 100 with cellWidth 40 gives 99/40+1 = 3. A zero
        // width still gives a span of 1.
        int columnSpan = (r.right - r.left - 1) / cellWidth + 1;
        int rowSpan = (r.bottom - r.top - 1) / cellHeight + 1;

        if (columnSpan > gridSize.columns || rowSpan > gridSize.rows) {
            return false;
        }

        cr.columnSpan = columnSpan;
        cr.rowSpan = rowSpan;
        // Start cell is the centre minus half the extra span, truncated: left 40, right 120,
        // cellWidth 40 gives 2.0 - 0.5 = 1.5, so column 1.
        cr.column = (int)((r.left + r.right)/(2.0f * cellWidth) - (cr.columnSpan - 1)/2f);
        cr.row = (int)((r.top + r.bottom)/(2.0f * cellHeight) - (cr.rowSpan - 1)/2f);

        // Shifting back inside always fits because the span check above caps the span at the grid
        // size.
        if (cr.column < 0) {
            // Outside to the left
            cr.column = 0;
        } else if (cr.column + cr.columnSpan > gridSize.columns) {
            // Outside to the right
            cr.column -= (cr.column + cr.columnSpan) - gridSize.columns;
        }

        if (cr.row < 0) {
            // Outside to the top
            cr.row = 0;
        } else if (cr.row + cr.rowSpan > gridSize.rows) {
            // Outside to the bottom
            cr.row -= (cr.row + cr.rowSpan) - gridSize.rows;
        }

        return true;
    }
}
