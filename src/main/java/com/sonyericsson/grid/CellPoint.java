package com.sonyericsson.grid;

/**
 * Designates a location in the grid.
 */
public final class CellPoint {
    /**
     * Cell indices written by CellGrid.toCell; nothing bounds them to a GridSize.
     */
    public int column;
    public int row;
}
