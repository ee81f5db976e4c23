package com.velnenor.home.homeadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
// The pickers use nothing of the home application, so the plain one is enough.
@Config(application = Application.class)
public class AddWidgetActivityTest {

    private static void press(AddWidgetView view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void shortcutsFolderOpensShortcutPickerAndItsPickGoesBackToHome() {
        // The intent HomeActivity.launchWidgetPicker sends.
        Intent launch = new Intent();
        launch.setClassName("com.sonyericsson.xhome", "com.velnenor.home.homeadd.AddWidgetActivity");
        launch.putExtra("com.velnenor.home.homeadd.HOME_CELL_WIDTH", 120);
        launch.putExtra("com.velnenor.home.homeadd.HOME_CELL_HEIGHT", 140);
        AddWidgetActivity activity =
                Robolectric.buildActivity(AddWidgetActivity.class, launch).setup().get();
        // The first layout loads the items; the Shortcuts folder is the first tile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // D-pad: the first key selects the default (first) tile, centre picks it.
        press(activity.widgetView, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity.widgetView, KeyEvent.KEYCODE_DPAD_CENTER);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(1, started.requestCode);
        assertEquals("com.velnenor.home.homeadd.ShortcutActivity", started.intent.getComponent().getClassName());
        FolderInfo folder = started.intent.getParcelableExtra("folder");
        assertEquals(1, folder.getType());

        // ShortcutActivity answers with a shortcut-creating activity (type 4): it is passed on.
        Intent picked = new Intent();
        picked.putExtra("com.velnenor.home.homeadd.PICKED_TYPE", 4);
        picked.putExtra("com.velnenor.home.homeadd.PACKAGE_NAME", "com.example.app");
        picked.putExtra("com.velnenor.home.homeadd.CLASS_NAME", "com.example.app.MakeShortcut");
        shadow.receiveResult(started.intent, Activity.RESULT_OK, picked);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(4, result.getIntExtra("com.velnenor.home.homeadd.PICKED_TYPE", 0));
        assertEquals("com.example.app.MakeShortcut",
                result.getStringExtra("com.velnenor.home.homeadd.CLASS_NAME"));
    }
}
