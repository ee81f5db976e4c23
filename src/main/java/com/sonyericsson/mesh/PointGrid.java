/*
 * Holds a fixed 2x2 grid of particles in a row-major list at index row*columns+column, and copies
 * their positions into a flat x,y array for bitmap mesh drawing. getPoints hands out the list
 * itself, so callers change the grid directly.
 */
package com.sonyericsson.mesh;

import java.util.ArrayList;
import java.util.Iterator;

public final class PointGrid {
    private final int columns = 2;
    private final int rows = 2;

    private final ArrayList points;

    public PointGrid() {
        // Create a grid of points. These particles have no size and do NOT collide.
        points = new ArrayList(columns * rows);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                points.add(new Particle());
            }
        }
    }

    public final int getRows() {
        return rows;
    }

    public final float[] fillPositions(float[] array) {
        // The array needs columns*rows*2, here 8 floats; entries past that stay untouched.
        if (array.length < columns * rows * 2) {
            throw new IllegalArgumentException("Output array too small.");
        }

        float x, y;
        int index = 0;
        Iterator iterator = points.iterator();
        // List order is row by row, so pairs come out in the vertex order drawBitmapMesh reads.
        while (iterator.hasNext()) {
            Particle point = (Particle) iterator.next();
            x = point.posX;
            y = point.posY;

            array[index++] = x;
            array[index++] = y;
        }

        return array;
    }

    public final ArrayList getPoints() {
        return points;
    }

    public final int getColumns() {
        return columns;
    }
}
