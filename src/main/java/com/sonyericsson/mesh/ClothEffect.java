/*
 * Draws a view's snapshot as a 2x2 bitmap mesh whose vertices are spring-linked particles, so the
 * image sways like cloth pinned at one corner as its bounds move. start lays the particles over
 * the start bounds and pins the one nearest the touch. Each draw moves the pinned particle to the
 * matching corner of the new bounds, steps the PhysicsSolver, and draws the snapshot and an
 * optional badge through the particle positions. onCommand changes target alpha, rest-length
 * scale, colour filter, pin and badge, and x/y spring animators ease the pinned corner when bounds
 * jump far.
 */
package com.sonyericsson.mesh;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.effects.OverlayEffect;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.RectPool;
import com.sonyericsson.util.SpringScroller;
import com.sonyericsson.util.UpdateListener;
import com.sonyericsson.util.ViewSnapshots;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloth effect creates a section of a cloth pinned at the corner closest to the touch point.
 * When the overlay moves, the cloth follows.
 */
public final class ClothEffect implements OverlayEffect, UpdateListener {

    /**
     * A paint object with bilinear filtering enabled.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * The grid structure of the mesh points.
     */
    private final PointGrid grid = new PointGrid();

    /**
     * A pre-allocated array used for the bitmap mesh animation.
     */
    private final float[] meshPoints = new float[grid.getColumns() * grid.getRows() * 2];

    /**
     * The list of internal springs.
     */
    private final List springs;

    /**
     * The solver of the spring system.
     */
    private final PhysicsSolver solver;

    /**
     * Bounds the pinned corner was last placed against; pinClosestCorner compares against them to
     * detect a size change, and move shifts them.
     */
    private Rect bounds = new Rect();

    private boolean initialized;

    /**
     * Multiplies the rest lengths in pinClosestCorner: 1.0 at start and on drop, 1.2 on pickup,
     * x/y on set_scale.
     */
    private float scale;

    /**
     * Index of the pinned particle in the row-major grid list, or -1 when none is pinned; 0 to 3
     * map to top-left, top-right, bottom-left, bottom-right.
     */
    private int closestIndex;

    private final SpringScroller alphaAnimator;

    private final SpringScroller xAnimator;

    private final SpringScroller yAnimator;

    /**
     * Time of the previous start or draw; the gap is divided by 1000 for the solver, so a gap of
     * 16 gives a 0.016 step.
     */
    private long lastTime;

    /**
     * The badge drawn onto a transparent bitmap of the snapshot's size so it can share the mesh;
     * rebuilt when that size changes.
     */
    private Bitmap scaledBadge;

    private Bitmap badge;

    private int badgeX;

    private int badgeY;

    public ClothEffect() {
        // The solver shares the grid's particle list and this spring list, so positions and pins
        // changed here are what it simulates.
        springs = SpringMeshUtils.createSprings(grid);
        solver = new PhysicsSolver(grid.getPoints(), springs);
        alphaAnimator = new SpringScroller();
        alphaAnimator.setSpring(100, 0.75f);
        xAnimator = new SpringScroller();
        yAnimator = new SpringScroller();
        xAnimator.setSpring(400, 0.9f);
        yAnimator.setSpring(400, 0.9f);
    }

    @Override
    public void onUpdate() {
        // Dropping the cached badge makes the next draw render it again.
        if (scaledBadge != null) {
            scaledBadge.recycle();
            scaledBadge = null;
        }
    }

    private void pinClosestCorner(Rect newBounds) {
        // With no pin, the particle nearest the centre of the new bounds is pinned; ties go to the
        // earliest index.
        if (closestIndex == -1) {
            Particle closestPoint = SpringMeshUtils.findClosestPoint(newBounds.exactCenterX(),
                    newBounds.exactCenterY(), grid.getPoints());
            closestIndex = grid.getPoints().indexOf(closestPoint);
            ((Particle)grid.getPoints().get(closestIndex)).movable = false;
        }
        Particle particle = (Particle)grid.getPoints().get(closestIndex);
        switch (closestIndex) {
            case 0:
                particle.posX = newBounds.left;
                particle.posY = newBounds.top;
                break;
            case 1:
                particle.posX = newBounds.right;
                particle.posY = newBounds.top;
                break;
            case 2:
                particle.posX = newBounds.left;
                particle.posY = newBounds.bottom;
                break;
            case 3:
                particle.posX = newBounds.right;
                particle.posY = newBounds.bottom;
                break;
        }
        // On a size change the corner is shifted by old minus new size: for index 1 and width 200
        // to 150, deltaWidth is 50, so posX ends 50 left of the new right edge.
        if (newBounds.width() != bounds.width() || newBounds.height() != bounds.height()) {
            int deltaWidth = bounds.width() - newBounds.width();
            int deltaHeight = bounds.height() - newBounds.height();
            switch (closestIndex) {
                case 0:
                    break;
                case 1:
                    particle.posX -= deltaWidth;
                    break;
                case 2:
                    particle.posY -= deltaHeight;
                    break;
                case 3:
                    particle.posX -= deltaWidth;
                    particle.posY -= deltaHeight;
                    break;
            }

        }
        // Rest lengths follow the new size times scale: width 100 at scale 1.2 makes the
        // horizontal springs rest at 120.
        SpringMeshUtils.setRestLengths(springs, grid.getColumns(), grid.getRows(),
                newBounds.width() * scale, newBounds.height() * scale);
        // Stored only after the size comparison above, so the next call compares against these
        // bounds.
        bounds.set(newBounds);
    }

    @Override
    public void move(int deltaX, int deltaY, long time) {
        // Shifting every particle with the bounds moves the cloth rigidly, so a move alone does
        // not stretch the springs.
        ArrayList points = grid.getPoints();
        int size = points.size();
        for (int i = 0; i < size; i++) {
            Particle p = (Particle)points.get(i);
            p.posX += deltaX;
            p.posY += deltaY;
        }
        bounds.offset(deltaX, deltaY);
        // Restarting from the shifted position with the current velocity keeps the animators from
        // springing back across the move.
        xAnimator.start(xAnimator.getPosition() + deltaX, xAnimator.getVelocity(), time);
        yAnimator.start(yAnimator.getPosition() + deltaY, yAnimator.getVelocity(), time);
    }

    @Override
    public void getBounds(Rect outBounds) {
        outBounds.set(bounds);
    }

    @Override
    public void start(Rect startBounds, int touchX, int touchY, long time) {
        // Only the first call sets up; later calls are ignored.
        if (!initialized) {
            lastTime = time;
            bounds.set(startBounds);
            scale = 1.0f;
            alphaAnimator.setMinPosition(255);
            alphaAnimator.setMaxPosition(255);
            alphaAnimator.start(255, 0, SystemClock.uptimeMillis());
            xAnimator.start(startBounds.left, 0, time);
            yAnimator.start(startBounds.top, 0, time);

            // Spread the grid points evenly over the start bounds, at rest.
            float left = startBounds.left;
            float top = startBounds.top;
            float right = startBounds.right;
            float bottom = startBounds.bottom;
            int columns = grid.getColumns();
            int rows = grid.getRows();
            List points = grid.getPoints();
            // Dividing by columns-1 gaps puts the outer columns on the edges: width 100 with 2
            // columns gives spacing 100.
            float spacingX = (right - left) / (columns - 1.0f);
            float spacingY = (bottom - top) / (rows - 1.0f);
            for (int row = 0; row < rows; row++) {
                for (int column = 0; column < columns; column++) {
                    Particle point = (Particle)points.get(row * columns + column);
                    point.posX = column * spacingX + left;
                    point.posY = row * spacingY + top;
                    point.velX = 0;
                    point.velY = 0;
                }
            }

            // Rest lengths match the unscaled start size, so the laid-out grid starts at rest.
            SpringMeshUtils.setRestLengths(springs, grid.getColumns(), grid.getRows(),
                    startBounds.width(), startBounds.height());
            // touchX and touchY are relative to the start bounds' top-left; closestPoint is null
            // only for an empty grid.
            Particle closestPoint = SpringMeshUtils.findClosestPoint(startBounds.left + touchX,
                    startBounds.top + touchY, grid.getPoints());
            if (closestPoint != null) {
                closestIndex = grid.getPoints().indexOf(closestPoint);
                closestPoint.movable = false;
            } else {
                closestIndex = -1;
            }
            initialized = true;
        }
    }

    @Override
    public void onCommand(String command, int x, int y, Bundle arg) {
        if (command.equals("COMMAND_PICKUP")) {
            // Pickup enlarges rest lengths by 1.2 and targets alpha 192; restarting from the
            // current position and velocity lets alpha glide rather than jump.
            scale = 1.2f;
            alphaAnimator.setMinPosition(192);
            alphaAnimator.setMaxPosition(192);
            alphaAnimator.start(alphaAnimator.getPosition(),
                    alphaAnimator.getVelocity(), SystemClock.uptimeMillis());
        } else if (command.equals("COMMAND_DROP")) {
            scale = 1.f;
            alphaAnimator.setMinPosition(255);
            alphaAnimator.setMaxPosition(255);
            alphaAnimator.start(alphaAnimator.getPosition(),
                    alphaAnimator.getVelocity(), SystemClock.uptimeMillis());
        } else if (command.equals("delete_action_on")) {
            // Keeps red, zeroes green and blue, then adds 0x44 to each channel.
            paint.setColorFilter(new LightingColorFilter(0xFFFF0000, 0xFF444444));
        } else if (command.equals("delete_action_off")) {
            paint.setColorFilter(null);
        } else if (command.equals("set_alpha")) {
            alphaAnimator.setMinPosition(x);
            alphaAnimator.setMaxPosition(x);
            alphaAnimator.start(alphaAnimator.getPosition(),
                    alphaAnimator.getVelocity(), SystemClock.uptimeMillis());
        } else if (command.equals("set_scale")) {
            // Scale is the ratio x/y: x 6 and y 5 give 1.2.
            scale = (float)x / (float)y;
        } else if (command.equals("reset_closest_vertex")) {
            // Frees the former pin; the next draw pins whichever particle is nearest the bounds'
            // centre.
            if (closestIndex != -1) {
                ((Particle)grid.getPoints().get(closestIndex)).movable = true;
                closestIndex = -1;
            }
        } else if (command.equals("badge")) {
            if (arg != null) {
                badge = arg.getParcelable("badge");
                badgeX = x;
                badgeY = y;
            }
        }
    }

    @Override
    public boolean draw(View view, Canvas canvas, Rect newBounds, long time) {
        boolean hasStopped;
        alphaAnimator.update(time);
        // Min and max at the new left and top make those the animators' targets.
        xAnimator.setMaxPosition(newBounds.left);
        xAnimator.setMinPosition(newBounds.left);
        yAnimator.setMaxPosition(newBounds.top);
        yAnimator.setMinPosition(newBounds.top);
        xAnimator.update(time);
        yAnimator.update(time);

        int deltaX = newBounds.left - bounds.left;
        int deltaY = newBounds.top - bounds.top;
        // A jump over 100 px on either axis is eased through the animators; stiffness drops as the
        // jump grows, so deltaX 300 gives 700 and 950 or more gives 50.
        if (deltaX > 100 || deltaX < -100 || deltaY > 100 || deltaY < -100) {
            //use springiness, max stiffness up to 1000 for distances less than 1000
            xAnimator.setSpring(Math.max(1000 - deltaX, 50), 0.9f);
            yAnimator.setSpring(Math.max(1000 - deltaY, 50), 0.9f);
            // The pooled Rect keeps newBounds' size at the animated top-left without a per-frame
            // allocation.
            Rect pooledBounds = RectPool.obtain();
            pooledBounds.set(newBounds);
            pooledBounds.offsetTo((int)xAnimator.getPosition(), (int)yAnimator.getPosition());
            pinClosestCorner(pooledBounds); //set pinned corner position
            RectPool.recycle(pooledBounds);
        } else {
            pinClosestCorner(newBounds);
        }

        // Perform simulation.
        hasStopped = solver.step((time - lastTime) / 1000.0f) || !alphaAnimator.isNear(1, 0.5f);
        lastTime = time;
        // Without a live snapshot nothing is drawn, though the physics step above has already run.
        Bitmap bitmap = ViewSnapshots.snapshot(view);
        if (bitmap != null && !bitmap.isRecycled()) {
            paint.setAlpha(NumberUtils.clampInt((int)alphaAnimator.getPosition(), 0, 255));

            // One mesh cell whose four vertices are the particle positions in row-major order.
            canvas.drawBitmapMesh(bitmap, grid.getColumns() - 1, grid.getRows() - 1,
                    grid.fillPositions(meshPoints), 0, null, 0, paint);
            if (badge != null) {
                // The badge bitmap is rebuilt only when missing or when the snapshot size differs.
                if ((scaledBadge == null) || (scaledBadge.getWidth() != bitmap.getWidth())
                        || (scaledBadge.getHeight() != bitmap.getHeight())) {
                    if (scaledBadge != null) {
                        scaledBadge.recycle();
                        scaledBadge = null;
                    }
                    scaledBadge = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    Canvas scaledBadgeCanvas = new Canvas(scaledBadge);
                    // badgeX counts from the right edge: snapshot width 200, badge width 40,
                    // badgeX 10 gives x 150.
                    int x = scaledBadge.getWidth() - (badge.getWidth() + badgeX);
                    scaledBadgeCanvas.drawBitmap(badge, x, badgeY, null);
                }
                // Reuses meshPoints filled above, so the badge bends exactly with the snapshot.
                canvas.drawBitmapMesh(scaledBadge, grid.getColumns() - 1, grid.getRows() - 1,
                        meshPoints, 0, null, 0, paint);
            }
        }
        return hasStopped;
    }

    @Override
    public int getLayer() {
        return 1;
    }

}
