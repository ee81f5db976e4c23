/*
 * Drives a PaneView inside a Robolectric activity with synthetic touch events and checks which
 * pane it settles on after release. setUp gives the view spring dynamics, a velocity threshold, an
 * animation listener and an adapter with three panes of one item each. It then idles the main
 * looper so layout runs and the pane width is known. drag sends a down and evenly spaced moves,
 * touch sends one more event with the same down time, and settle lets three seconds of looper time
 * pass so the spring animation can finish.
 */
package com.sonyericsson.paneview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.util.SpringScroller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaneViewTest {
    private static final int PANES = 3;

    private PaneView pane;
    private int width;
    /**
     * Bumped by the listener's onAnimationStart, so it counts the animations begun after a
     * release.
     */
    private int settledCalls;
    /**
     * Set by drag and reused by touch, so every event of a gesture shares one down time; a touch
     * on its own needs a drag before it.
     */
    private long downTime;
    private long eventTime;

    /** One 100 x 100 item at the top left of each pane; ids are positions. */
    private static final class OnePerPaneAdapter extends BaseAdapter implements PaneAdapter {
        private final Context context;

        OnePerPaneAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return PANES;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return convertView != null ? convertView : new View(context);
        }

        @Override
        public boolean isPaneFixed(int position) {
            return false;
        }

        @Override
        public int getPaneCount() {
            return PANES;
        }

        @Override
        public void fillPaneInfo(int position, PaneInfo info) {
            info.index = position;
            // Each pane's item covers 0 to 100 on both axes, and its id equals its pane index.
            info.bounds.set(0, 0, 100, 100);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pane = new PaneView(activity, null);
        // Pane dynamics as the desktop and the app tray set them up.
        SpringScroller dynamics = new SpringScroller();
        dynamics.setSpring(200f, 0.9f);
        pane.setPaneDynamics(dynamics);
        pane.setVelocityThreshold(600);
        pane.setInteractionListener(new PaneAnimationCallback() {
            @Override
            public void onAnimationStart() {
                settledCalls++;
            }

            @Override
            public void onAnimationEnd() {
            }
        });
        pane.setAdapter(new OnePerPaneAdapter(activity));
        activity.setContentView(pane);
        // The layout pass runs here, so getWidth below returns the laid-out width.
        shadowOf(Looper.getMainLooper()).idle();
        width = pane.getWidth();
    }

    private void touch(int action, float x) {
        // The y of 50 keeps every event inside the 100 px tall items.
        MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, 50f, 0);
        pane.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses at fromX and moves to toX in equal steps of stepMs each. */
    private void drag(float fromX, float toX, int steps, long stepMs) {
        downTime = SystemClock.uptimeMillis();
        eventTime = downTime;
        touch(MotionEvent.ACTION_DOWN, fromX);
        for (int i = 1; i <= steps; i++) {
            eventTime += stepMs;
            // Float arithmetic spaces the positions evenly: a 480 px view dragged 288 px in 10
            // steps moves 28.8 px every 30 ms.
            touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps);
        }
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void dragMovesThePanesAndReleaseSnapsToTheNearest() {
        int distance = (int) (width * 0.6f);
        drag(width - 10, width - 10 - distance, 10, 30);

        // The panes follow the finger: the second pane's item comes into view.
        assertNotNull(pane.getViewForId(1));
        // Pane 1's item starts one pane width to the right, so after a 288 px drag on a 480 px
        // view its left is 192; the check allows 1 px for rounding.
        assertEquals(width - distance, pane.getViewForId(1).getLeft(), 1);
        assertEquals(1, pane.getCurrentIndex());

        // Holding still before lifting leaves no fling speed: the nearest pane is taken.
        eventTime += 200;
        touch(MotionEvent.ACTION_UP, width - 10 - distance);
        settle();

        assertEquals(1, pane.getCurrentIndex());
        assertEquals(0, pane.getOffsetToIndex(1));
        assertEquals(0, pane.getViewForId(1).getLeft());
        assertEquals(1, settledCalls);
    }

    @Test
    public void quickFlickMovesOnToTheNextPane() {
        // A fifth of a pane is nearer to the first pane, but the flick is faster than the
        // threshold.
        int distance = width / 5;
        // On a 480 px view this is 96 px covered in 4 moves 10 ms apart, so 96 px in 40 ms.
        drag(width - 10, width - 10 - distance, 4, 10);
        // Lifting right after the last move keeps that speed for the release.
        touch(MotionEvent.ACTION_UP, width - 10 - distance);
        settle();

        assertEquals(1, pane.getCurrentIndex());
        assertEquals(0, pane.getOffsetToIndex(1));
    }
}
