/*
 * Drives the add-to-home pickers with D-pad keys and checks the result intents they finish with.
 * installProvider registers a widget provider with the shadow package manager and AppWidgetManager
 * before a picker opens. open builds a picker and pumps HomeStart.idle until its load task
 * finishes, and pick walks the tile grid and presses centre. A folder or category tile starts a
 * sub-picker for result with request code 1; returnResult hands the sub-picker's result back, and
 * the main picker must then finish with the same type, package and class extras.
 */
package com.velnenor.home.homeadd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;

import com.sonyericsson.home.HomeStart;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/** The add-to-home pickers (AddWidgetActivity, CategoryActivity, ShortcutActivity) and their results. */
@RunWith(RobolectricTestRunner.class)
public class AddWidgetActivityTest {

    /**
     * Extra names read from the result intents; the pickers have to use these exact strings.
     */
    static final String PICKED_TYPE = "com.velnenor.home.homeadd.PICKED_TYPE";
    static final String PACKAGE_NAME = "com.velnenor.home.homeadd.PACKAGE_NAME";
    static final String CLASS_NAME = "com.velnenor.home.homeadd.CLASS_NAME";

    /**
     * Installs an app widget provider (a stand-in for another app's widget) in the package manager and
     * AppWidgetManager. A non-null category id puts it in that widget category.
     */
    static void installProvider(String pkg, String cls, String label, String category) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        // A phone's app has an apk on disk (the home application's package scan reads it).
        app.applicationInfo.sourceDir = new File("target/apps/" + pkg + ".apk").getAbsolutePath();
        pm.installPackage(app);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = pkg;
        receiver.name = cls;
        receiver.applicationInfo = app.applicationInfo;
        if (category != null) {
            receiver.metaData = new Bundle();
            // A category id groups the provider under a category tile; with a null category the
            // widget gets its own tile in the main picker.
            receiver.metaData.putString("com.sonyericsson.widget.category.id", category);
            // The category title is a string of the widget's package; here a framework one.
            receiver.metaData.putInt("com.sonyericsson.widget.category.label", android.R.string.untitled);
            // The label is a framework string id, so the provider package's resources are mapped
            // to the system resources, letting that id resolve.
            ShadowPackageManager.resources.put(pkg, Resources.getSystem());
        }
        // Registering the receiver lets the pickers read its category meta-data.
        pm.addOrUpdateReceiver(receiver);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, cls);
        info.providerInfo = receiver;
        info.label = label;
        info.minWidth = 110;
        info.minHeight = 110;
        // Makes AppWidgetManager report the provider as installed.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
    }

    /** The intent HomeActivity.launchWidgetPicker sends. */
    static Intent pickerIntent() {
        Intent launch = new Intent();
        // Targets AddWidgetActivity in the app's own package and passes a home cell width of 120
        // and height of 140.
        launch.setClassName("com.sonyericsson.xhome", "com.velnenor.home.homeadd.AddWidgetActivity");
        launch.putExtra("com.velnenor.home.homeadd.HOME_CELL_WIDTH", 120);
        launch.putExtra("com.velnenor.home.homeadd.HOME_CELL_HEIGHT", 140);
        return launch;
    }

    /** Shows a picker; its first layout starts loading the items, which come on a background task. */
    static <T extends AddWidgetActivity> T open(Class<T> cls, Intent intent) throws Exception {
        // setup takes the picker to resumed and visible, so its first layout has already begun
        // loading.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        HomeStart.idle();
        // A null loadTask means nothing is loading. Otherwise this idles up to 500 more rounds
        // until the task reports FINISHED, so the tiles exist before pick runs.
        for (int i = 0; i < 500 && activity.loadTask != null
                && activity.loadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            HomeStart.idle();
        }
        return activity;
    }

    private static void press(AddWidgetView view, int keyCode) {
        // A down followed by an up, as a physical key press delivers them.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Picks tile `index` with the D-pad: the first key selects the first tile, centre picks. */
    static void pick(AddWidgetActivity activity, int index) {
        AddWidgetView view = activity.widgetView;
        // This first DOWN only selects tile 0; rows and columns follow. With 3 columns, index 4
        // takes one more DOWN and one RIGHT, reaching row 1, column 1.
        press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < index / view.columns; i++) {
            press(view, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        for (int i = 0; i < index % view.columns; i++) {
            press(view, KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        press(view, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /**
     * Hands the result of `child` (started by `parent` for a result) back to `parent`, with the request
     * code it was started with (receiveResult finds that code by intent filter, which two starts of one
     * activity share).
     */
    static void returnResult(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        // The child must already be finishing, having set the result it hands back.
        assertTrue(child.isFinishing());
        shadowOf(parent).callOnActivityResult(started.requestCode, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static void assertPicked(Activity activity, int type, String pkg, String cls) {
        // A pick both finishes the picker and sets RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // A missing PICKED_TYPE reads as 0, which matches no type these tests expect.
        assertEquals(type, result.getIntExtra(PICKED_TYPE, 0));
        assertEquals(pkg, result.getStringExtra(PACKAGE_NAME));
        assertEquals(cls, result.getStringExtra(CLASS_NAME));
    }

    @Test
    public void widgetPickReturnsProvider() throws Exception {
        installProvider("com.example.weather", "com.example.weather.WeatherWidget", "Weather", null);
        AddWidgetActivity activity = open(AddWidgetActivity.class, pickerIntent());
        // Tiles: Shortcuts folder, Weather.
        pick(activity, 1);
        // Widget picks carry type 1 with the provider's package and class.
        assertPicked(activity, 1, "com.example.weather", "com.example.weather.WeatherWidget");
    }

    @Test
    public void categoryOpensItsWidgetsAndThePickGoesBack() throws Exception {
        installProvider("com.sonyericsson.clocks", "com.sonyericsson.clocks.Analog", "Analog clock", "clocks");
        AddWidgetActivity activity = open(AddWidgetActivity.class, pickerIntent());
        // Tiles: Shortcuts folder, the "clocks" category.
        pick(activity, 1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Sub-pickers are started with request code 1, and returnResult passes that code back
        // unchanged.
        assertEquals(1, started.requestCode);
        assertEquals(CategoryActivity.class.getName(), started.intent.getComponent().getClassName());

        CategoryActivity category = open(CategoryActivity.class, started.intent);
        // The title comes from the category label id set in installProvider, resolved through the
        // system resources.
        assertEquals(Resources.getSystem().getString(android.R.string.untitled), category.getTitle());
        pick(category, 0);
        assertPicked(category, 1, "com.sonyericsson.clocks", "com.sonyericsson.clocks.Analog");
        // Once the category's result reaches the main picker, the main picker finishes with the
        // same extras.
        returnResult(activity, started, category);
        assertPicked(activity, 1, "com.sonyericsson.clocks", "com.sonyericsson.clocks.Analog");
    }

    @Test
    public void shortcutsFolderOpensShortcutPickerAndItsPickGoesBack() throws Exception {
        AddWidgetActivity activity = open(AddWidgetActivity.class, pickerIntent());
        pick(activity, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(ShortcutActivity.class.getName(), started.intent.getComponent().getClassName());

        // Tiles: Applications folder, then the shortcut-creating activities (the app's own LauncherActions).
        ShortcutActivity shortcuts = open(ShortcutActivity.class, started.intent);
        pick(shortcuts, 1);
        // Picks of a shortcut-creating activity carry type 4 and name the app's own
        // LauncherActions activity.
        assertPicked(shortcuts, 4, "com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.LauncherActions");
        returnResult(activity, started, shortcuts);
        assertPicked(activity, 4, "com.sonyericsson.xhome", "com.quadania.xperia.home.preferences.LauncherActions");
    }

    @Test
    public void applicationsFolderReturnsPickedApp() throws Exception {
        HomeStart.installApps();
        Intent apps = new Intent().setClassName("com.sonyericsson.xhome", ShortcutActivity.class.getName());
        // Opens the Applications folder directly, without going through the main picker.
        apps.putExtra("folder", new FolderInfo(2, 0, "Applications"));
        ShortcutActivity activity = open(ShortcutActivity.class, apps);
        // The launcher apps sorted by label: Album comes first.
        pick(activity, 0);
        // Application picks carry type 5 with the launcher activity's package and class.
        assertPicked(activity, 5, "com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity");
    }

    @Test
    public void backOutReturnsNothing() throws Exception {
        AddWidgetActivity activity = open(AddWidgetActivity.class, pickerIntent());
        pick(activity, 0);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ShortcutActivity shortcuts = open(ShortcutActivity.class, started.intent);
        shortcuts.onBackPressed();
        // Back finishes the sub-picker with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(shortcuts).getResultCode());
        // The cancelled sub-picker leaves the main picker open and unchanged; back then cancels it.
        returnResult(activity, started, shortcuts);
        // A cancelled result does not finish the main picker; only its own back press does.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // The cancel result still carries an intent, but that intent has no extras.
        assertNull(shadowOf(activity).getResultIntent().getExtras());
        assertNotNull(shadowOf(activity).getResultIntent());
    }
}
