/*
 * Converts between an item's place in the folder list and a cell of a pixel grid, and can number
 * columns right to left. setColumnCount builds the grid, and getIndexAt needs it; until it runs,
 * getItemRect does nothing. getItemRect reads the model's drag index, so items at or after that
 * index move one cell on and leave a gap. The change listener is told each time the grid is
 * rebuilt.
 */
package com.sonyericsson.home.layer.folder;

import android.graphics.Rect;

import com.sonyericsson.grid.CellGrid;
import com.sonyericsson.grid.CellRect;
import com.sonyericsson.grid.GridSize;
import com.sonyericsson.paneview.PaneInfo;
import com.sonyericsson.util.RectPool;

public final class FolderGrid {
    /**
     * Passed to CellGrid as its first argument and returned by getCellWidth; this is not the
     * grid's column count.
     */
    private final int columns;
    private CellGrid grid;
    private ChangeListener listener;
    private FolderModel model;
    /**
     * Scratch cell rectangle reused by getIndexAt and getItemRect instead of allocating one on
     * each call.
     */
    private final CellRect position = new CellRect();
    private final boolean reversed;
    private final int rows;

    public FolderGrid(FolderModel model, int columns, int rows, boolean reversed) {
        this.model = model;
        this.columns = columns;
        this.rows = rows;
        this.reversed = reversed;
    }

    public final int getCellHeight() {
        return this.rows;
    }

    public final int getIndexAt(Rect pixelRect) {
        // The grid is null until setColumnCount has run.
        this.grid.toCellRect(pixelRect, this.position);
        if (!this.reversed) {
            return (this.position.row * this.grid.gridSize.columns) + this.position.column;
        }
        // Reversed grids count columns from the right
        return (this.position.row * this.grid.gridSize.columns) + ((this.grid.gridSize.columns - this.position.column) - 1);
    }

    public final void setColumnCount(int columns) {
        // The grid is rebuilt only when the count differs, so repeating a call with the same value
        // neither allocates nor notifies.
        if (this.grid == null || this.grid.gridSize.columns != columns) {
            GridSize gridSize = new GridSize();
            gridSize.columns = columns;
            // The row count has no practical limit, so any index maps to a row.
            gridSize.rows = Integer.MAX_VALUE;
            this.grid = new CellGrid(this.columns, this.rows, gridSize);
            if (this.listener != null) {
                this.listener.onChanged();
            }
        }
    }

    public final void getItemRect(int index, PaneInfo paneInfo) {
        if (this.grid != null) {
            // Items at or after the drag position move one cell on to leave room for it
            int dragIndex = this.model.getIndex();
            // For example, with drag index 2, item 2 is placed in cell 3. With -1 or a drag index
            // greater than the item's index, the item stays where it is.
            if (!(dragIndex == -1 || dragIndex > index)) {
                index++;
            }
            this.position.columnSpan = 1;
            this.position.rowSpan = 1;
            if (!this.reversed) {
                this.position.column = index % this.grid.gridSize.columns;
            } else {
                // For example, index 5 with 4 columns gives column 4-1-1 = 2 on row 1.
                this.position.column = (this.grid.gridSize.columns - (index % this.grid.gridSize.columns)) - 1;
            }
            this.position.row = index / this.grid.gridSize.columns;
            Rect tempRect = RectPool.obtain();
            this.grid.toPixelRect(this.position, tempRect);
            paneInfo.bounds.set(tempRect);
            // The pane index is always set to 0.
            paneInfo.index = 0;
            RectPool.recycle(tempRect);
        }
    }

    public final void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public final int getCellWidth() {
        return this.columns;
    }
}
