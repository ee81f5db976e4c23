/*
 * Drives the preferences screen of a started home activity through backup, reset and restore, and
 * checks the stored shared preferences and HomeScreenSettings after each step. The preferences
 * screen is opened twice, because reset finishes the first one and asks for a restart. The
 * snapshot taken after backup is what restore must bring back, key for key.
 */
package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.home.HomeStart;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Backup, reset and restore from the backup page of the settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    @Test
    public void backupRestoreAndReset() throws Exception {
        HomeStart.installApps();
        ActivityController<? extends Activity> hc = HomeStart.startHome();
        Preferences prefs = PreferencesTest.open(hc).get();
        SharedPreferences stored = prefs.getSharedPreferences("com.sonyericsson.xhome_preferences", 0);
        PreferencesTest.click(prefs, 0, "desktopShortcutTitles");
        // The seek bar value 40 is stored with the minimum added: 80 + 40 = 120, the size read
        // back after restore.
        PreferencesTest.set(PreferencesTest.click(prefs, 0, "desktopLabelsTextSize"), 40); // min 80: 12 sp
        PreferencesTest.click(prefs, 6, "settingsBackup");
        // The map is copied right after backup, so the comparison after restore uses the values as
        // they were then and not the emptied store.
        Map<String, ?> backedUp = new HashMap<>(stored.getAll());

        PreferencesTest.click(prefs, 6, "settingsReset");
        // Reset clears every stored key, and the settings fall back to their defaults: shortcut
        // titles on and text size 130.
        assertTrue(stored.getAll().isEmpty());
        assertTrue(HomeScreenSettings.isDesktopShortcutTitles());
        assertEquals(130, HomeScreenSettings.getDesktopLabelsTextSize());
        assertTrue(prefs.isFinishing());
        // Reset finishes the preferences activity and starts another activity whose intent carries
        // RESTART set to true.
        assertTrue(shadowOf(prefs).getNextStartedActivity().getBooleanExtra("RESTART", false));

        // The old preferences activity has finished, so a new one is opened from the restarted and
        // resumed home controller.
        prefs = PreferencesTest.open(hc.restart().resume()).get();
        PreferencesTest.click(prefs, 6, "settingsRestore");
        assertEquals(backedUp, stored.getAll());
        assertFalse(HomeScreenSettings.isDesktopShortcutTitles());
        assertEquals(120, HomeScreenSettings.getDesktopLabelsTextSize());
    }
}
