/*
 * Tests the Preferences activity as a user reaches it and provides helpers that the other
 * preference tests reuse. open launches it from the home screen's menu, and page and click switch
 * the ViewPager and tap a row. pick and set answer list and picker dialogs, and views collects
 * every view of one type in a tree. The tests check stored values through HomeScreenSettings and
 * the visible effect on a resumed home screen. They also check that settings which need a restart
 * kill the process and schedule an alarm that brings home back.
 */
package com.quadania.xperia.home.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.preference.DialogPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.quadania.preferences.HomeScreenSettings;
import com.quadania.preferences.PreferenceScreenFragment;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.xhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** The settings screen, opened from HomeActivity's menu as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /** Opens the settings from the home screen's options menu; the home screen goes to the background. */
    static ActivityController<Preferences> open(ActivityController<? extends Activity> home) {
        // Pausing and stopping the home screen puts it behind the settings, so a later restart and
        // resume makes it pick up the changed values.
        shadowOf(home.get()).clickMenuItem(R.id.more_option_launcher_settings);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        return Robolectric.buildActivity(Preferences.class, intent).setup();
    }

    /** Shows a page, as the action-bar spinner does, and taps the preference's row. */
    static Preference click(Preferences prefs, int page, String key) throws Exception {
        // Passing false turns off smooth scrolling, so the page is current at once.
        prefs.viewPager.setCurrentItem(page, false);
        HomeStart.idle();
        PreferenceScreenFragment fragment = (PreferenceScreenFragment) prefs.pagerAdapter.getItem(page);
        Preference pref = fragment.getPreferenceScreen().findPreference(key);
        // The fragment's first ListView, in tree order, holds the page's rows.
        ListView list = views(fragment.getView(), ListView.class).get(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by identity with the preference found by key. A key missing from
            // the page clicks nothing, and null is still returned.
            if (list.getItemAtPosition(i) == pref) {
                list.performItemClick(null, i, i);
            }
        }
        HomeStart.idle();
        return pref;
    }

    static PreferenceScreen page(Preferences prefs, int page) throws Exception {
        prefs.viewPager.setCurrentItem(page, false);
        HomeStart.idle();
        return ((PreferenceScreenFragment) prefs.pagerAdapter.getItem(page)).getPreferenceScreen();
    }

    /** Picks the entry with this value in a list preference's open dialog. */
    static void pick(Preference pref, String value) throws Exception {
        int index = Arrays.asList(((ListPreference) pref).getEntryValues()).indexOf(value);
        ((AlertDialog) ((DialogPreference) pref).getDialog()).getListView().performItemClick(null, index, index);
        HomeStart.idle();
    }

    /** Sets the pickers (number pickers, else seek bars) of an open dialog preference and presses OK. */
    static void set(Preference pref, int... values) throws Exception {
        // The dialog exists only once click has opened it, so set must follow click.
        AlertDialog dialog = (AlertDialog) ((DialogPreference) pref).getDialog();
        View root = dialog.getWindow().getDecorView();
        List<NumberPicker> pickers = views(root, NumberPicker.class);
        List<SeekBar> bars = views(root, SeekBar.class);
        for (int i = 0; i < values.length; i++) {
            // If a dialog has number pickers, the values go to them in tree order; only a dialog
            // without pickers uses its seek bars. More values than pickers throws
            // IndexOutOfBoundsException.
            if (pickers.isEmpty()) {
                bars.get(i).setProgress(values[i]);
            } else {
                pickers.get(i).setValue(values[i]);
            }
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeStart.idle();
    }

    static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Pre-order: a view comes before its children, so index 0 is the outermost match.
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    @Test
    public void everyPageStoresUnderTheKeyHomeScreenSettingsReads() throws Exception {
        HomeStart.installApps();
        Preferences prefs = open(HomeStart.startHome()).get();
        set(click(prefs, 0, "numDesktopRows_int"), 6, 5);
        assertEquals(6, HomeScreenSettings.getDesktopRows());
        assertEquals(5, HomeScreenSettings.getDesktopCols());
        set(click(prefs, 1, "stageLabelsTextSize"), 70); // min 80, so 150 = 15 sp
        assertEquals(150, HomeScreenSettings.getStageLabelsTextSize());
        set(click(prefs, 2, "numAppTrayRows_int"), 3, 6);
        assertEquals(3, HomeScreenSettings.getAppTrayGridSize());
        assertEquals(6, HomeScreenSettings.getAppTrayColumns());
        pick(click(prefs, 3, "swipeDownAction"), "3");
        assertEquals(3, HomeScreenSettings.getIntPreference("swipeDownAction"));
        // A checkbox row toggles with a single tap, and no dialog follows.
        click(prefs, 4, "resizeAllWidgets");
        assertTrue(HomeScreenSettings.isResizeAllWidgets());
        pick(click(prefs, 5, "iconPack"), prefs.getPackageName());
        assertEquals(prefs.getPackageName(), HomeScreenSettings.getIconPack());
        // Pages 6 and 7 are only opened, and their preference counts checked.
        assertEquals(3, page(prefs, 6).getPreferenceCount());
        assertEquals(3, page(prefs, 7).getPreferenceCount());
    }

    /** A stand-in for the gallery's media provider: one picked image, with its file path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
            cursor.addRow(new Object[] { new File(getContext().getCacheDir(), "picked.png").getPath() });
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void settingsTakeEffectOnTheHomeScreen() throws Exception {
        HomeStart.installApps();
        ActivityController<? extends Activity> hc = HomeStart.startHome();
        HomeActivity home = (HomeActivity) hc.get();
        ActivityController<Preferences> pc = open(hc);
        Preferences prefs = pc.get();
        set(click(prefs, 0, "numberHomescreens_int"), 2); // min 1, so 3 screens
        ListPreference defaultScreen = (ListPreference) click(prefs, 0, "defaultHomescreen");
        assertEquals(4, defaultScreen.getEntries().length); // the middle one, then screens 1-3
        pick(defaultScreen, "2");
        set(click(prefs, 0, "numDesktopRows_int"), 5, 3);
        pick(click(prefs, 0, "deskPaginatorPos"), "0");
        pick(click(prefs, 0, "deskPaginatorPort"), "0");
        // The provider is registered under the "gallery" authority before any image is picked. The
        // 40 by 20 PNG written next is the file its row points to.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        try (FileOutputStream out = new FileOutputStream(new File(prefs.getCacheDir(), "picked.png"))) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // An image that no provider can answer for leaves the dock background as it was.
        pick(click(prefs, 1, "stageBg"), "1");
        // Picking "1" makes the settings start an image picker for a result, which is answered
        // here with a URI that no provider serves.
        Intent picker = shadowOf(prefs).getNextStartedActivityForResult().intent;
        shadowOf(prefs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
        // The stored value is still "0", because the failed image left the setting unchanged.
        assertEquals("0", ((ListPreference) page(prefs, 1).findPreference("stageBg")).getValue());
        pick(click(prefs, 1, "stageBg"), "1");
        picker = shadowOf(prefs).getNextStartedActivityForResult().intent;
        // This second attempt goes through Gallery. It is checked later by stage_bg_view holding a
        // BitmapDrawable.
        shadowOf(prefs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
        set(click(prefs, 2, "apptrayBgOpacity"), 40);
        pick(click(prefs, 3, "homeButtonAction"), "2");
        // Stopping the settings and restarting the home screen is what applies the changes checked
        // below.
        pc.pause().stop();
        hc.restart().resume();
        HomeStart.idle();

        PaneView desktop = (PaneView) home.findViewById(R.id.desktop_pane_view);
        assertEquals(3, desktop.getPaneCount());
        assertEquals(5, home.desktopLayer.cellGrid.gridSize.rows);
        assertEquals(3, home.desktopLayer.cellGrid.gridSize.columns);
        View indicator = home.findViewById(R.id.desktop_pane_indicator);
        assertEquals(0f, indicator.getAlpha(), 0f);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) indicator.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        // The expected 102 equals 40 × 255 / 100.
        assertEquals(102, ((PaneView) home.findViewById(R.id.apptray_pane_view)).backplate.getAlpha());
        assertTrue(((ImageView) home.findViewById(R.id.stage_bg_view)).getDrawable() instanceof BitmapDrawable);
        // Home: first to the default screen, then, once there, the chosen action (show or hide the dock)
        Intent homeKey = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // After the restart the home screen already shows pane 2, the chosen default.
        assertEquals(2, home.desktopLayer.getCurrentPane());
        // Moves off the default pane so the first Home press has somewhere to return.
        home.desktopLayer.setCurrentPane(0, false);
        hc.newIntent(homeKey);
        HomeStart.idle();
        // Advancing the main looper by three seconds lets any delayed work posted by the first
        // press run before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, home.desktopLayer.getCurrentPane());
        // This press comes while the default screen is showing, so the chosen home action runs
        // instead.
        hc.newIntent(homeKey);
        HomeStart.idle();
        assertEquals(View.GONE, home.stageLayer.stageView.getVisibility());
    }

    @Test
    public void restartOnlySettingsRestartTheLauncher() throws Exception {
        HomeStart.installApps();
        UiModeManager ui = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        // The UI mode is set to normal before the home screen is created.
        shadowOf(ui).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        ActivityController<Preferences> pc = open(HomeStart.startHome());
        click(pc.get(), 4, "autoRotateScreen");
        click(pc.get(), 1, "enableStage");
        // Only leaving the settings triggers the kill and the scheduled relaunch asserted next.
        pc.pause().stop();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AlarmManager alarms = (AlarmManager) pc.get().getSystemService(Context.ALARM_SERVICE);
        Intent relaunch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertTrue(relaunch.hasCategory(Intent.CATEGORY_HOME));
        // This new home screen reads the changed settings: a locked orientation, and no stageLayer
        // at all.
        HomeActivity home = (HomeActivity) HomeStart.startHome().get(); // what the alarm starts
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR, home.getRequestedOrientation());
        assertNull(home.stageLayer);
    }

    @Test
    public void restartAndAbout() throws Exception {
        HomeStart.installApps();
        Preferences prefs = open(HomeStart.startHome()).get();
        Preference about = page(prefs, 7).findPreference("about");
        // The title is the app name followed by the version name "1.0".
        assertEquals(prefs.getString(R.string.home_application_name_txt) + " 1.0", about.getTitle().toString());
        assertTrue(about.getSummary().toString().contains("1"));
        // Tapping restartLauncher finishes the settings and starts an intent marked RESTART. The
        // process is killed only after the test builds ShortcutHelperActivity with that intent.
        click(prefs, 7, "restartLauncher");
        assertTrue(prefs.isFinishing());
        Intent restart = shadowOf(prefs).getNextStartedActivity();
        assertTrue(restart.getBooleanExtra("RESTART", false));
        Robolectric.buildActivity(ShortcutHelperActivity.class, restart).setup();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AlarmManager alarms = (AlarmManager) prefs.getSystemService(Context.ALARM_SERVICE);
        assertTrue(shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().hasCategory(Intent.CATEGORY_HOME));
    }
}
