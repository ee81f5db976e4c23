/*
 * Follows a launcher-action shortcut from the home-add menu onto the desktop and then taps it.
 * Grid item 2 of the menu makes the home screen start ShortcutHelperActivity for a result, and
 * after that the LauncherActions picker. answer builds each started activity, optionally clicks a
 * row, and returns the result to HomeActivity. The new shortcut is found by its label and clicked,
 * and the intent it fires is fed back to the home screen, which then hides the dock.
 */
package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.xhome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Launcher actions, from the home-add menu to a desktop shortcut that runs the action. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActionsTest {

    /** Runs the activity the home screen started for a result, and hands the result back. */
    static Activity answer(HomeActivity home, Class<? extends Activity> type, int row) throws Exception {
        // This takes the oldest pending start for a result, so answer calls must follow the order
        // in which the home screen started activities.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // A row of -1 only sets the activity up and returns whatever result it set during
        // creation.
        if (row >= 0) {
            ((LauncherActions) activity).getListView().performItemClick(null, row, row);
        }
        shadowOf(home).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        HomeStart.idle();
        return activity;
    }

    @Test
    public void aShortcutRunsThePickedAction() throws Exception {
        HomeStart.installApps();
        ActivityController<? extends Activity> hc = HomeStart.startHome();
        HomeActivity home = (HomeActivity) hc.get();
        HomeScreenSettings.showMenuDialog();
        HomeStart.idle();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.home_add_dialog_grid_view)).performItemClick(null, 2, 2);
        answer(home, ShortcutHelperActivity.class, -1);
        answer(home, LauncherActions.class, 1); // "Show or hide dock", action 2
        // The expected label is entry 2 of actions2, the action chosen by clicking row 1.
        String label = home.getResources().getStringArray(R.array.actions2)[2];
        assertEquals(true, HomeStart.desktopItems(home).toString().contains(label));
        // Empties the queue of started activities, so the next getNextStartedActivity call returns
        // only what the shortcut launches.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the pickers started on the way
        }
        View shortcut = null;
        // The last text view with a matching label wins. Its parent is the shortcut view, and that
        // view's parent is the desktop AdapterView.
        for (TextView text : PreferencesTest.views(home.findViewById(R.id.desktop_pane_view), TextView.class)) {
            if (label.contentEquals(text.getText())) {
                shortcut = (View) text.getParent();
            }
        }
        AdapterView<?> desktop = (AdapterView<?>) shortcut.getParent();
        desktop.performItemClick(shortcut, desktop.getPositionForView(shortcut), 0);
        Intent launched = shadowOf(home).getNextStartedActivity();
        assertEquals("com.sonyericsson.xhome.LAUNCHER_ACTION", launched.getAction());
        // The dock is still visible here, so hiding it below comes only from handling the launch
        // intent.
        assertEquals(View.VISIBLE, home.stageLayer.stageView.getVisibility());
        hc.newIntent(launched); // HomeActivity is singleTask: the launch comes back as a new intent
        HomeStart.idle();
        assertEquals(View.GONE, home.stageLayer.stageView.getVisibility());
    }
}
