/*
 * Checks how SpringScroller moves from a start position and velocity as update is given later
 * absolute times. Within the min and max positions only friction slows it; beyond them a spring
 * pulls it back to the nearest bound and holds it there.
 */
package com.sonyericsson.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpringScrollerTest {

    /** Steps the scroller in 16 ms frames, as the views that drive it do. */
    private static void run(SpringScroller scroller, long from, long to) {
        // Frames start 16 ms after from and stop at the last one not past to; for example, 0 to
        // 200 gives 12 updates, from 16 through 192.
        for (long t = from + 16; t <= to; t += 16) {
            scroller.update(t);
        }
    }

    @Test
    public void coastsWithFrictionInsideItsBounds() {
        SpringScroller scroller = new SpringScroller();
        scroller.setFriction(2.0f);
        scroller.setSpring(200f, 0.9f);
        scroller.setMinPosition(0f);
        scroller.setMaxPosition(1000f);
        scroller.start(0f, 100f, 0L);

        scroller.update(500L);

        // dv/dt = -2v for half a second: v = 100 / e, x = 50 (1 - 1 / e); the spring plays no part.
        assertEquals(100 * Math.exp(-1), scroller.getVelocity(), 0.5);
        assertEquals(50 * (1 - Math.exp(-1)), scroller.getPosition(), 0.5);
        // At this point the position is about 31.6 and the velocity about 36.8, so isNear(1f, 1f)
        // is false.
        assertFalse(scroller.isNear(1f, 1f));
    }

    @Test
    public void springsBackToTheNearestBoundOutsideThem() {
        SpringScroller scroller = new SpringScroller();
        scroller.setSpring(200f, 1.0f);
        scroller.setMinPosition(0f);
        scroller.setMaxPosition(10f);
        // Starts 5 past the max of 10 with no velocity.
        scroller.start(15f, 0f, 0L);

        run(scroller, 0L, 200L);
        float midway = scroller.getPosition();
        // After the 192 ms frame it has moved back towards 10 but not yet reached it.
        assertTrue("pulled towards max: " + midway, midway > 10f && midway < 14f);

        run(scroller, 200L, 3000L);
        assertTrue(scroller.isNear(0.01f, 0.01f));
        assertEquals(10f, scroller.getPosition(), 0.01f);
    }
}
