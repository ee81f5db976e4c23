/*
 * Drives the stage layer through real touches on a HomeActivity window. A tap on a slot launches
 * that slot's item. Long-press drags move items off the stage, along it and onto it, and the new
 * order must survive destroying and restarting the activity. start() waits for layout and one
 * frame so that touch coordinates land on laid-out views. The touch, tap and longPressDrag helpers
 * add the frames and idling each gesture needs, and stage() reads the stage labels in slot order.
 */
package com.sonyericsson.home.layer.stage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The stage jobs, from the start through HomeActivity, driven by touches on the window. The
 * default stage (y 370-470) holds Phone, Messaging, Browser and Camera in slots at x 0-64, 64-128,
 * 192-256 and 256-320 (the tray button sits between); the desktop's row 0 holds Contacts, Email,
 * Gallery and Settings in 80 px cells.
 */
@RunWith(RobolectricTestRunner.class)
public class StageJobsTest {

    /**
     * Kept so a test can pause, stop and destroy this activity before starting a fresh one.
     */
    private ActivityController<? extends Activity> controller;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        HomeStart.installApps();
        controller = HomeStart.startHome();
        home = (HomeActivity) controller.get();
        HomeStart.awaitLayout(home);
        HomeStart.frames(home, 1);
    }

    private void touch(int action, int x, int y) {
        HomeStart.touch(home, action, x, y);
    }

    private void tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // A frame between down and up lets the press be drawn and handled as a touch of its own
        // before the release.
        HomeStart.frames(home, 1);
        touch(MotionEvent.ACTION_UP, x, y);
        HomeStart.idle();
    }

    /** Presses past the long-press time, drags to (x1, y1), rests there and lets go. */
    private void longPressDrag(int x0, int y0, int x1, int y1) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // 700 ms of main-looper time pass with the finger down, which exceeds the long-press time,
        // so the following moves drag the item instead of scrolling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Ten evenly spaced moves use integer division; for example, from x 288 to 40 the third
        // step is 288 + (-248 * 3) / 10 = 288 - 74 = 214.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            HomeStart.frames(home, 2);
        }
        // A final move to the exact target followed by 20 frames of rest lets the drag settle over
        // the target before release.
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        HomeStart.frames(home, 20);
        touch(MotionEvent.ACTION_UP, x1, y1);
        HomeStart.idle();
    }

    private List<String> stage(HomeActivity activity) {
        return HomeStart.labels(activity, activity.stageLayer.items.getItems());
    }

    @Test
    public void tapLaunchesStageItem() throws Exception {
        // (32, 420) is the middle of slot 0 (x 0-64) inside the stage band (y 370-470), where
        // Phone sits, so the started intent dials.
        tap(32, 420);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
    }

    @Test
    public void dragsOnAlongAndOffTheStageLastAcrossRestart() throws Exception {
        longPressDrag(288, 420, 40, 200);   // Camera off the stage, onto the desktop
        longPressDrag(32, 420, 288, 420);   // Phone along the stage, from slot 0 to slot 3
        longPressDrag(120, 40, 32, 420);    // Email from the desktop into slot 0
        // Trace: Camera leaves slot 3, Phone moves from slot 0 into the freed slot 3, then Email
        // fills the emptied slot 0, which gives Email, Messaging, Browser, Phone.
        List<String> expected = Arrays.asList("Email", "Messaging", "Browser", "Phone");
        assertEquals(expected, stage(home));
        List<String> desktop = HomeStart.desktopItems(home);
        // Camera must now be on the desktop's pane 2, and Email, dragged from there, must be gone
        // from it.
        assertEquals(Arrays.asList(true, false), Arrays.asList(desktop.contains("pane 2: Camera"),
                desktop.contains("pane 2: Email")));
        // Idling after destroy lets pending storage writes finish before the new activity reads
        // the stage back.
        controller.pause().stop().destroy();
        HomeStart.idle();
        assertEquals(expected, stage((HomeActivity) HomeStart.startHome().get()));
    }
}
