/*
 * Checks that apps ticked in the HiddenApps picker leave the app tray once the launcher starts
 * again. The test installs apps, opens the settings from the home screen and follows the
 * hiddenApps row to the activity it starts for a result. It ticks two rows at opposite ends of
 * that list, saves, and hands the result back to Preferences by hand. Leaving the settings kills
 * the process, so the test recreates the application itself and inspects the labels on a fresh
 * home screen.
 */
package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.util.PagedList;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

/** Hidden apps, opened from the app-tray page of the settings. */
@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {

    @Test
    public void savedHiddenAppsLeaveTheAppTray() throws Exception {
        HomeStart.installApps();
        // Notes Pro's class name holds Notes': hiding the one leaves the other in the tray.
        HomeStart.installApp("org.zed.notes", "org.zed.notes.Notes", "Notes");
        HomeStart.installApp("org.zed.notes", "org.zed.notes.NotesPro", "Notes Pro");
        ActivityController<? extends Activity> hc = HomeStart.startHome();
        HomeActivity home = (HomeActivity) hc.get();
        // The tray shows Calculator before anything is hidden, so its later absence can only come
        // from the saved list.
        assertTrue(HomeStart.labels(home, (PagedList) home.appTrayLayer.getApps()).contains("Calculator"));
        ActivityController<Preferences> pc = PreferencesTest.open(hc);
        PreferencesTest.click(pc.get(), 2, "hiddenApps");
        ShadowActivity.IntentForResult started = shadowOf(pc.get()).getNextStartedActivityForResult();
        // The picker is built from the intent Preferences asked to start, so it sees whatever
        // extras Preferences put in it.
        HiddenApps hidden = Robolectric.buildActivity(HiddenApps.class, started.intent).setup().get();
        HomeStart.idle();
        ListView list = hidden.getListView();
        // The count of 14 includes the two extra entries installed above along with the apps from
        // installApps.
        assertEquals(14, list.getCount());
        // Calculator is among the first rows, Notes Pro among the last: the list scrolls to each end.
        for (int end : new int[] {0, list.getCount() - 1}) {
            list.setSelection(end);
            HomeStart.frames(hidden, 1);
            for (int i = 0; i < list.getChildCount(); i++) {
                ViewGroup row = (ViewGroup) list.getChildAt(i);
                // Rows are read by child position: child 1 holds the label and child 2 the check
                // box.
                CharSequence label = ((TextView) row.getChildAt(1)).getText();
                if ("Calculator".contentEquals(label) || "Notes Pro".contentEquals(label)) {
                    row.performClick();
                    assertTrue(((CheckBox) row.getChildAt(2)).isChecked());
                }
            }
        }
        hidden.saveButton.performClick();
        HomeStart.idle();
        assertTrue(hidden.isFinishing());
        // Activities built separately do not pass results to each other, so the picker's result
        // code and intent are handed to Preferences explicitly.
        shadowOf(pc.get()).receiveResult(started.intent, shadowOf(hidden).getResultCode(), shadowOf(hidden).getResultIntent());
        pc.pause().stop();
        // Leaving the settings ended the process to reload the list. Robolectric keeps it, so the
        // application starts again here, as the scheduled relaunch would, and the home screen returns.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Application app = RuntimeEnvironment.getApplication();
        // onTerminate followed by onCreate rebuilds application-level state, so the hidden list is
        // read again from what was saved.
        app.onTerminate();
        app.onCreate();
        home = (HomeActivity) HomeStart.startHome().get();
        List<String> tray = HomeStart.labels(home, (PagedList) home.appTrayLayer.getApps());
        assertFalse(tray.contains("Calculator"));
        assertFalse(tray.contains("Notes Pro"));
        assertTrue(tray.contains("Notes"));
        // Calendar was never ticked, so it must stay, which shows that only the chosen apps were
        // hidden.
        assertTrue(tray.contains("Calendar"));
    }
}
