/*
 * Renders desktop items as scaled snapshots that animate between two frames per item: widgets are
 * packed into the view and then drift under a simple force simulation, while other items shrink
 * and fade out. Calls must come in order: onMove resets the size and widget count, layoutItem
 * records each item's ItemState, and reset packs the widgets and sets setupDone, which attachView,
 * draw, isInside and finish check. In each frame attachView fills drawList and bitmaps, draw
 * paints and clears them, and finish advances the widget positions. A ShakeSensorListener shares
 * the items map and kicks widget velocities and stacking order.
 */
package com.sonyericsson.home.layer.desktop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.View;

import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.paneview.PaneRenderer;
import com.sonyericsson.util.ErrorLog;
import com.sonyericsson.util.NumberUtils;
import com.sonyericsson.util.RectPool;
import com.sonyericsson.util.ViewSnapshots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DesktopTransformer implements PaneRenderer {

    private static final String TAG = "DesktopTransformer";

    /**
     * Sorts drawList by ascending zOrder, so later entries are painted on top.
     */
    private static final Comparator zOrderComparator = new ZOrderComparator();

    /**
     * Subtracted from the page height in onMove.
     */
    private final int topInset;

    /**
     * First accelerometer reported; sensor, sensorManager and sensorListener are all null when the
     * device has none, and every sensor call first checks sensorManager.
     */
    private final Sensor sensor;

    private final SensorManager sensorManager;

    /**
     * Package-visible so ShakeSensorListener can scale its random kicks by it.
     */
    final float shakeStrength;

    /**
     * Largest margin beyond the view edges used by the edge forces in finish.
     */
    private final float wobbleRange;

    private final ShakeSensorListener sensorListener;

    private final Paint paint = new Paint();

    /**
     * Maps each DesktopItem to its ItemState; filled by layoutItem, cleared by prepare, and also
     * changed by ShakeSensorListener.
     */
    final HashMap items = new HashMap();

    /**
     * ItemStates queued by attachView for the current frame; draw sorts, paints and clears it.
     */
    private final LinkedList drawList = new LinkedList();

    /**
     * Snapshot for each queued ItemState in the current frame, cleared by draw.
     */
    private final LinkedHashMap bitmaps = new LinkedHashMap();

    /**
     * Base strength of both the pair repulsion and the edge push in finish.
     */
    private final float decayForce;

    private int viewWidth;

    private int viewHeight;

    /**
     * Interpolation factor between each item's fromFrame and toFrame, set from outside.
     */
    private float animationProgress;

    /**
     * True only between a reset with positive viewHeight and the next onMove or prepare; gates
     * attachView, isInside, finish and isAnimating.
     */
    private boolean setupDone;

    /**
     * Set by resume and cleared by pause; decides whether reset and resume register the sensor,
     * and is the value draw returns.
     */
    private boolean listening;

    /**
     * Uptime of the last physics step, used to compute the time step in finish.
     */
    private long lastUpdateTime;

    /**
     * Number of widgets seen by layoutItem since the last onMove; divides the pair force.
     */
    private int widgetCount;

    /**
     * Scaled snapshot per View, kept across frames; bitmaps are recycled when removed here or in
     * prepare.
     */
    private HashMap bitmapCache = new HashMap();

    /**
     * Cycles from 0 to 99 and advances once per draw, choosing which cached snapshots attachView
     * refreshes.
     */
    private int frameCounter;

    /**
     * SRC mode, used by draw for items that overlap nothing drawn before them.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);

    /**
     * Picks the first accelerometer, if any, and scales the physics constants by densityScale;
     * with densityScale 2, for example, the edge margin is 460 and the shake strength 1300.
     */
    public DesktopTransformer(
            int insetTop, SensorManager manager, float densityScale) {
        topInset = insetTop;
        listening = false;
        List sensors = manager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            sensorManager = manager;
            sensorListener = new ShakeSensorListener(this);
            sensor = (Sensor)sensors.get(0);
        } else {
            sensorManager = null;
            sensorListener = null;
            sensor = null;
        }
        decayForce = 3.33E07F * densityScale;
        wobbleRange = 230.0F * densityScale;
        shakeStrength = 650.0F * densityScale;
    }

    // Places the rects row by row inside the given area; returns the top of the remaining space.
    private float packRects(final float left, final float right, final float top,
            final float bottom, final List rects) {
        // Takes the first rect in list order that fits the free area, so callers sort largest
        // first.
        RectF hit = null;
        for (Iterator iterator = rects.iterator(); iterator.hasNext();) {
            RectF rect = (RectF)iterator.next();
            if (rect.width() <= right - left && rect.height() <= bottom - top) {
                hit = rect;
                break;
            }
        }

        // The placed rect leaves the list and moves to the area's top-left corner; the strip to
        // its right, as tall as the rect, is filled first, then the space below. Example with
        // width 480 and rects 300x200, 200x100, 150x100: 300x200 goes to (0,0), 150x100 to
        // (300,0), 200x100 to (0,200), and 300 is returned as the packed height.
        if (hit != null) {
            rects.remove(hit);
            hit.offsetTo(left, top);
            packRects(left + (int)hit.width(), right, top, top + (int)hit.height(), rects);
            return packRects(left, right, top + (int)hit.height(), bottom, rects);
        } else {
            return top;
        }
    }

    /**
     * Linearly interpolates each edge from fromFrame to toFrame by the unclamped animationProgress
     * and rounds the result; a left edge going from 0 to 100 at progress 0.25 gives 25.
     */
    private void computeRect(ItemState state, Rect rect) {
        RectF from = state.fromFrame.bounds;
        RectF to = state.toFrame.bounds;
        rect.left = Math.round((to.left - from.left) * animationProgress + from.left);
        rect.top = Math.round((to.top - from.top) * animationProgress + from.top);
        rect.right = Math.round((to.right - from.right) * animationProgress + from.right);
        rect.bottom = Math.round((to.bottom - from.bottom) * animationProgress + from.bottom);
    }

    @Override
    public final void prepare() {
        setupDone = false;
        items.clear();
        Bitmap bitmap;
        for (Iterator iterator = bitmapCache.values().iterator(); iterator.hasNext(); bitmap.recycle()) {
            bitmap = (Bitmap)iterator.next();
        }

        bitmapCache.clear();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    public final void setAnimationProgress(float animProgress) {
        animationProgress = animProgress;
    }

    /**
     * Moves every item's start bounds by x, but the end bounds only of non-widgets, because widget
     * end bounds hold the packed positions that finish keeps moving.
     */
    public final void shiftX(int x) {
        ItemState state;
        for (Iterator iterator = items.values().iterator(); iterator.hasNext(); state.fromFrame.bounds.offset(x, 0.0F)) {
            state = (ItemState)iterator.next();
            if (!state.isWidget) {
                state.toFrame.bounds.offset(x, 0.0F);
            }
        }
    }

    /**
     * Queues the item's snapshot for the next draw, reusing the per-View cached bitmap unless this
     * frame is due to refresh it. A new snapshot is scaled to a widget's end size or to a
     * non-widget's start size; a 200x100 widget packed at scale 1.25, for example, gets a 160x80
     * bitmap. Nothing is queued if the snapshot returns null.
     */
    @Override
    public final void attachView(Object object, View view) {
        if (!setupDone) {
            ErrorLog.log(TAG, "addItemToDraw() called when setup has not finished.");
            return;
        }
        Bitmap bitmap = (Bitmap)bitmapCache.get(view);
        // Each frame refreshes the cached snapshots of a different share of the views.
        if (bitmap != null && view.hashCode() % 100 == frameCounter) {
            bitmapCache.remove(view);
            bitmap.recycle();
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = ViewSnapshots.snapshot(view);
            if (bitmap != null) {
                ItemState itemstate2 = (ItemState)items.get(((DesktopItem)object));
                RectF rectf;
                if (itemstate2.isWidget) {
                    rectf = itemstate2.toFrame.bounds;
                } else {
                    rectf = itemstate2.fromFrame.bounds;
                }
                int i = (int)(rectf.right - rectf.left);
                ItemState itemstate = (ItemState)items.get((DesktopItem)object);
                RectF rectf1;
                if (itemstate.isWidget) {
                    rectf1 = itemstate.toFrame.bounds;
                } else {
                    rectf1 = itemstate.fromFrame.bounds;
                }
                int j = (int)(rectf1.bottom - rectf1.top);
                bitmap = Bitmap.createScaledBitmap(bitmap, i, j, true);
                bitmapCache.put(view, bitmap);
                if (view.isHardwareAccelerated() && view.getLayerType() != 1) {
                    view.destroyDrawingCache();
                }
            }
        }
        // The list and the map share the same ItemState, so draw can still find each bitmap after
        // sorting the list.
        if (bitmap != null) {
            ItemState itemstate1 = (ItemState)items.get(object);
            drawList.add(itemstate1);
            bitmaps.put(itemstate1, bitmap);
        }
    }

    @Override
    public final boolean onMove(int pageWidth, int pageHeight) {
        setupDone = false;
        viewWidth = pageWidth;
        viewHeight = pageHeight - topInset;
        widgetCount = 0;
        return viewHeight > 0;
    }

    /**
     * Paints the queued items in ascending zOrder, so non-widgets come first and widgets with
     * higher zOrder end on top. Alpha is interpolated with NumberUtils.clampFloat applied to the
     * progress; a non-widget fading from 255 to 0 gets 127 at 0.5, and items at alpha 0 are
     * skipped. After clearing the per-frame list and map and advancing frameCounter, it returns
     * listening.
     */
    @Override
    public final boolean draw(Canvas canvas) {
        if (!setupDone) {
            ErrorLog.log(TAG, "finishDraw() called when setup has not finished.");
        }
        Collections.sort(drawList, zOrderComparator);
        float t = NumberUtils.clampFloat(animationProgress, 1.0F);
        ArrayList drawnRects = new ArrayList(drawList.size());
        for (Iterator iterator = drawList.iterator(); iterator.hasNext();) {
            ItemState state = (ItemState)iterator.next();
            int alpha = (int)(state.fromFrame.alpha
                    + (state.toFrame.alpha - state.fromFrame.alpha) * t);
            if (alpha <= 0) {
                continue;
            }
            // Rects come from RectPool and are all recycled after painting, so none may be kept
            // beyond this call.
            Rect rect = RectPool.obtain();
            computeRect(state, rect);
            int n = drawnRects.size();
            boolean overlap = false;
            for (int k = 0; k < n; k++) {
                if (!Rect.intersects(rect, (Rect)drawnRects.get(k))) {
                    continue;
                }
                overlap = true;
                break;
            }

            paint.setAlpha(alpha);
            // Items that overlap an earlier one are blended, the others replace the pixels.
            if (overlap) {
                paint.setXfermode(null);
            } else {
                paint.setXfermode(xfermode);
            }
            canvas.drawBitmap((Bitmap)bitmaps.get(state), null, rect, paint);
            drawnRects.add(rect);
        }

        Rect rect1;
        for (Iterator iterator = drawnRects.iterator(); iterator.hasNext(); RectPool.recycle(rect1)) {
            rect1 = (Rect)iterator.next();
        }

        drawList.clear();
        bitmaps.clear();
        frameCounter = (frameCounter + 1) % 100;
        return listening;
    }

    /**
     * Writes the item's current interpolated bounds into copyTo; returns false before setup is
     * done or for an item layoutItem never saw.
     */
    @Override
    public final boolean isInside(Object draw, Rect copyTo) {
        if (!setupDone) {
            ErrorLog.log(TAG, "getDrawRect() called when setup has not finished.");
            return false;
        }
        ItemState state = (ItemState)items.get(((DesktopItem)draw));
        if (state != null) {
            computeRect(state, copyTo);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Hit-tests only widgets, against their end bounds; among overlapping widgets the HashMap's
     * iteration order decides which one is returned, not zOrder.
     */
    public final DesktopItem findItemAt(int x, int y) {
        for (Iterator iterator = items.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry e = (Map.Entry)iterator.next();
            ItemState s = (ItemState)e.getValue();
            if (s.isWidget && s.toFrame.bounds.contains(x, y)) {
                return ((DesktopItem)e.getKey());
            }
        }

        return null;
    }

    /**
     * Packs all widgets into the view and starts the simulation clock; setupDone is set only when
     * viewHeight is positive, but the clock restart and sensor registration happen either way.
     */
    @Override
    public final void reset() {
        if (viewHeight > 0) {
            ArrayList rectsForPacking = new ArrayList(widgetCount);
            for (Iterator iterator = items.values().iterator(); iterator.hasNext();) {
                ItemState state = (ItemState)iterator.next();
                if (state.isWidget) {
                    rectsForPacking.add(state.toFrame.bounds);
                }
            }

            // Largest first, so packRects places big widgets before small ones.
            Collections.sort(rectsForPacking, new SizeComparator(this));
            // Grow the packing area until the widgets fit, then scale them back into the view.
            float scale = 0.75F;
            // Scale starts at 1.0: for a 480x750 view the first try packs into width 480 and
            // accepts a height up to 1050, and if it is taller, width 600 with a limit of 1312.5
            // is tried next. Each try packs a fresh copy, because packRects removes every rect it
            // places.
            do {
                scale += 0.25F;
                LinkedList rectCopy = new LinkedList(rectsForPacking);
                float packedHeight = packRects(0.0F, scale * viewWidth, 0.0F,
                        Float.MAX_VALUE, rectCopy);
                if (packedHeight <= 1.4F * viewHeight * scale) {
                    break;
                }
            } while (true);
            // Dividing by the final scale shrinks the packed layout back to the view width,
            // truncated to whole pixels; at scale 1.25 a right edge of 600 becomes 480.
            Iterator rectIterator = rectsForPacking.iterator();
            do {
                if (!rectIterator.hasNext()) {
                    break;
                }
                RectF rectf = (RectF)rectIterator.next();
                rectf.left = (int)(rectf.left / scale);
                rectf.top = (int)(rectf.top / scale);
                rectf.right = (int)(rectf.right / scale);
                rectf.bottom = (int)(rectf.bottom / scale);
            } while (true);
            setupDone = true;
        }
        lastUpdateTime = SystemClock.uptimeMillis();
        if (listening && sensorManager != null) {
            sensorManager.registerListener(sensorListener, sensor, 1);
        }
    }

    /**
     * Records an item's start and end frames from its final bounds. Widgets start and end at the
     * same opaque bounds and take the next widget zOrder; reset later repacks their end bounds.
     * Other items get Integer.MIN_VALUE as zOrder, so they sort below every widget, and end
     * transparent and inset by a third on each side, so 90x90 shrinks to a centred 30x30.
     */
    @Override
    public final void layoutItem(Object draw, Rect finalBounds) {
        DesktopItem item = (DesktopItem)draw;
        ItemState state = new ItemState((byte)0);
        state.fromFrame = new Frame((byte)0);
        Rect startRect = RectPool.obtain();
        startRect.set(finalBounds);
        state.fromFrame.bounds = new RectF();
        state.fromFrame.bounds.set(startRect);
        state.fromFrame.alpha = 0xff;
        if ((item.getInfo() instanceof WidgetInfo)
                || (item.getInfo() instanceof AdvWidgetInfo)) {
            state.isWidget = true;
            state.zOrder = widgetCount;
            state.toFrame = new Frame((byte)0);
            state.toFrame.bounds = new RectF();
            state.toFrame.bounds.set(startRect);
            state.toFrame.alpha = 0xff;
            widgetCount++;
        } else {
            state.isWidget = false;
            state.zOrder = 0x80000000;
            state.toFrame = new Frame((byte)0);
            state.toFrame.bounds = new RectF();
            state.toFrame.bounds.set(startRect);
            state.toFrame.alpha = 0;
            state.toFrame.bounds.inset(startRect.width() / 3f, startRect.height() / 3f);
        }
        RectPool.recycle(startRect);
        items.put(item, state);
    }

    /**
     * True only while setup is done, from reset until the next onMove or prepare.
     */
    @Override
    public final boolean isAnimating() {
        return setupDone;
    }

    /**
     * Stops shake updates and clears listening, so reset will not register the sensor again until
     * resume is called.
     */
    public final void pause() {
        if (listening) {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorListener);
            }
            listening = false;
        }
    }

    /**
     * Registers the sensor and restarts the physics clock only if setup is done; otherwise reset
     * registers it later, because listening is now true.
     */
    public final void resume() {
        if (!listening) {
            if (setupDone) {
                lastUpdateTime = SystemClock.uptimeMillis();
                if (sensorManager != null) {
                    sensorManager.registerListener(sensorListener, sensor, 1);
                }
            }
            listening = true;
        }
    }

    /**
     * Advances the widget simulation by one step: each widget's end bounds move by its velocity
     * after damping and after adding the pair and edge forces. The step is the elapsed uptime
     * modulo 100 ms, so 250 ms elapsed gives a deltat of 0.05 s.
     */
    @Override
    public final void finish() {
        if (!setupDone) {
            ErrorLog.log(TAG, "update() called when setup has not finished.");
            return;
        }
        long lastUptime = lastUpdateTime;
        long uptime = SystemClock.uptimeMillis();
        long delta = uptime - lastUptime;
        lastUpdateTime = uptime;
        delta %= 100L;
        float deltat = (float)delta / 1000F;
        float pairForce = this.decayForce / widgetCount;
        long time = SystemClock.uptimeMillis();
        Iterator iterator = items.values().iterator();
        do {
            if (!iterator.hasNext()) {
                break;
            }
            ItemState from = (ItemState)iterator.next();
            if (!from.isWidget) {
                continue;
            }
            float forceX = 0.0F;
            float forceY = 0.0F;
            // Widgets push each other apart.
            Iterator otherIterator = items.values().iterator();
            do {
                if (!otherIterator.hasNext()) {
                    break;
                }
                ItemState to = (ItemState)otherIterator.next();
                if (!to.isWidget || to == from) {
                    continue;
                }
                float dx = from.toFrame.bounds.centerX() - to.toFrame.bounds.centerX();
                float dy = from.toFrame.bounds.centerY() - to.toFrame.bounds.centerY();
                float distance2 = dx * dx + dy * dy;
                float distance = (float)Math.sqrt(distance2);
                // Each other widget pushes along the line between the two centres with strength
                // pairForce/(1+d²), capped at 40000; centres 100 apart with a pairForce of 1e7
                // give about 1000.
                forceX += (dx / distance) * Math.min(40000.0F, pairForce / (1.0F + distance2));
                forceY += (dy / distance) * Math.min(40000.0F, pairForce / (1.0F + distance2));
            } while (true);
            // The view edges push widgets back, with a margin that varies over time.
            float w = from.toFrame.bounds.centerX() - viewWidth / 2.0F;
            float h = from.toFrame.bounds.centerY() - viewHeight / 2.0F;
            float A = (float)Math.atan2(w, h);
            // n runs between 0 and 1, varying with the angle around the view centre and slowly
            // with time, so offset stays between 0.7 and 1 times wobbleRange.
            float n = (1.0F + (float)Math.sin(A / 5.0F + 0.00066666666F * time)) / 2.0F;
            float offset = n * (0.3F * n);
            offset = (1.0F - offset) * wobbleRange;
            // space is how far the left edge sits beyond -offset; the push grows as space nears
            // zero and reaches the 40000 cap at or past that line, and the other three edges
            // mirror this.
            float space = Math.max(0.0F, from.toFrame.bounds.left + offset);
            forceX += Math.min(40000.0F, decayForce / (1.0F + space * space));
            space = Math.max(0.0F, viewWidth + offset - from.toFrame.bounds.right);
            forceX += -Math.min(40000.0F, decayForce / (1.0F + space * space));
            space = Math.max(0.0F, from.toFrame.bounds.top + offset);
            forceY += Math.min(40000.0F, decayForce / (1.0F + space * space));
            space = Math.max(0.0F, offset + viewHeight - from.toFrame.bounds.bottom);
            forceY += -Math.min(40000.0F, decayForce / (1.0F + space * space));
            // Velocity first loses 4·deltat of itself, which is 20% at a 0.05 s step, and then
            // gains force·deltat.
            from.velocityX -= from.velocityX * 4F * deltat;
            from.velocityY -= from.velocityY * 4F * deltat;
            from.velocityX += forceX * deltat;
            from.velocityY += forceY * deltat;
            from.toFrame.bounds.offset(from.velocityX * deltat, from.velocityY * deltat);
        } while (true);
    }
}
