/*
 * Builds and tunes the springs of a PointGrid and finds the particle nearest a point.
 * createSprings links each particle to its right neighbour, then to the one below, and
 * setRestLengths walks the list in that same order, so both need the same columns and rows.
 * Horizontal springs rest at a fixed x offset and zero y offset, vertical ones the reverse, which
 * pulls the grid toward a rectangle.
 */
package com.sonyericsson.mesh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SpringMeshUtils {
    static Particle findClosestPoint(float x, float y, List points) {
        Particle closest = null;
        // Any finite distance beats this start value; an empty list returns null.
        float minF = Float.MAX_VALUE;
        Iterator iterator = points.iterator();
        while (iterator.hasNext()) {
            Particle point = (Particle) iterator.next();
            // Quick comparison of (squared) distances.
            float dx = point.posX - x;
            float dy = point.posY - y;
            float f = dx * dx + dy * dy;
            // Strict comparison keeps the earliest point on ties.
            if (f < minF) {
                minF = f;

                closest = point;
            }
        }
        return closest;
    }

    static List createSprings(PointGrid pointGrid) {
        // Create some springs.
        List springs = new ArrayList();

        int columns = pointGrid.getColumns();
        int rows = pointGrid.getRows();
        List points = pointGrid.getPoints();

        // Horizontal springs come first, rows*(columns-1) of them: for 2x2, pairs 0-1 and 2-3.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns - 1; column++) {
                SpringConstraint spring = new SpringConstraint();

                spring.particleA = (Particle) points.get(column + row * columns);
                spring.particleB = (Particle) points.get((column + 1) + row * columns);

                spring.stiffness = 750;

                springs.add(spring);
            }
        }

        // Vertical springs follow, (rows-1)*columns of them: for 2x2, pairs 0-2 and 1-3, four
        // springs in all.
        for (int row = 0; row < rows - 1; row++) {
            for (int column = 0; column < columns; column++) {
                SpringConstraint spring = new SpringConstraint();

                spring.particleA = (Particle) points.get(column + row * columns);
                spring.particleB = (Particle) points.get(column + (row + 1) * columns);

                spring.stiffness = 750;

                springs.add(spring);
            }
        }

        return springs;
    }

    static void setRestLengths(List springs, int columns, int rows, float width, float height) {
        // Each gap gets an equal share: width 100 over 2 columns gives 100 per spring.
        float restLengthX = width / (columns - 1.0f);
        float restLengthY = height / (rows - 1.0f);

        // i walks the list in creation order, so it must hold at least
        // rows*(columns-1)+(rows-1)*columns springs.
        int i = 0;
        SpringConstraint spring = null;

        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns - 1; column++) {
                spring = (SpringConstraint) springs.get(i++);
                spring.restLengthX = restLengthX;
                spring.restLengthY = 0;
            }
        }

        for (int row = 0; row < rows - 1; row++) {
            for (int column = 0; column < columns; column++) {
                spring = (SpringConstraint) springs.get(i++);
                spring.restLengthX = 0;
                spring.restLengthY = restLengthY;
            }
        }
    }
}
