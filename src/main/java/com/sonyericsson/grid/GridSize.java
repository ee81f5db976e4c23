package com.sonyericsson.grid;

/**
 * Designates a size in a cell grid.
 */
public final class GridSize {
    /**
     * Grid extent in cells; CellGrid.toCellRect rejects any span larger than these.
     */
    public int columns;
    public int rows;
}
