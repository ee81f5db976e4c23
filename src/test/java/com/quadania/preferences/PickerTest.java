/*
 * Drives HomeActivity under Robolectric through the steps a user takes. start registers a widget
 * provider, an advanced-widget package and a shortcut creator with the shadow package and widget
 * managers, then starts home. Each test opens a picker, clicks a row, pops the activity home
 * started for result and feeds a result back with receiveResult. The helpers chain together:
 * showDialog and click call HomeStart.idle after each action, started consumes the next
 * start-for-result, and runHelper builds ShortcutHelperActivity from that start and returns its
 * result to home.
 */
package com.quadania.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.xperia.home.preferences.Preferences;
import com.quadania.xperia.home.preferences.ShortcutHelperActivity;
import com.sonyericsson.graphics.BitmapWrapDrawable;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.xhome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's own pickers (HomeActivity dialogs 30, 31 and 32, and PackageShortcutPicker): each
 * lists its choices, and the picked one ends on the desktop through ShortcutHelperActivity and
 * HomeActivity.onActivityResult. Then the gestures: the home button, a swipe and a launcher-action
 * shortcut run their configured action (the home button's app picked in settings, ShortcutPickerDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** The stand-in advanced widget's package (stubs/test-java). */
    private static final String ADV_WIDGETS = "com.sonyericsson.advancedwidget.standin";
    /**
     * Registered by installWidgetProvider; the widget-picker test binds widget id 7 to it.
     */
    private static final ComponentName WEATHER = new ComponentName("com.example.weather", "com.example.weather.WeatherWidget");
    /**
     * Registered as an exported activity answering ACTION_CREATE_SHORTCUT, so the shortcut picker
     * can list it under the label Contact.
     */
    private static final ComponentName CONTACT_SHORTCUT = new ComponentName("com.android.contacts", "com.android.contacts.ContactShortcut");

    /**
     * Kept so tests can deliver new intents to the running activity, or tear it down and start it
     * again.
     */
    private ActivityController<? extends Activity> controller;
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // Apps and providers are registered before startHome, so they already exist when home
        // starts.
        HomeStart.installApps();
        installWidgetProvider();
        installAdvancedWidgets();
        installShortcutCreator();
        controller = HomeStart.startHome();
        home = (HomeActivity) controller.get();
    }

    // ---- the phone's other apps (stand-ins) ----

    private static ShadowPackageManager packageManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private static ApplicationInfo app(String pkg, String label) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = pkg;
        app.nonLocalizedLabel = label;
        // Each app gets its own absolute sourceDir built from its package name, for example
        // target/apps/com.example.weather.apk.
        app.sourceDir = new File("target/apps/" + pkg + ".apk").getAbsolutePath();
        return app;
    }

    /** An app widget provider of another app. */
    private static void installWidgetProvider() {
        PackageInfo weather = new PackageInfo();
        weather.packageName = WEATHER.getPackageName();
        weather.applicationInfo = app(WEATHER.getPackageName(), "Weather");
        packageManager().installPackage(weather);
        ActivityInfo receiver = new ActivityInfo();
        receiver.packageName = WEATHER.getPackageName();
        receiver.name = WEATHER.getClassName();
        receiver.applicationInfo = weather.applicationInfo;
        // The receiver goes into the package manager as well as the widget manager, so lookups of
        // WEATHER by component resolve too.
        packageManager().addOrUpdateReceiver(receiver);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = WEATHER;
        info.providerInfo = receiver;
        info.label = "Weather";
        info.minWidth = 110;
        info.minHeight = 110;
        // Makes getInstalledProviders return this info.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).addInstalledProvider(info);
    }

    /**
     * The stand-in advanced widget's package, sharing the home app's user id: its widget (SemcWidget,
     * "Pages") and a second widget entry ("Clock").
     */
    private static void installAdvancedWidgets() {
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = ADV_WIDGETS;
        pkg.sharedUserId = "com.sonyericsson.xhome";
        pkg.applicationInfo = app(ADV_WIDGETS, "Stand-in widgets");
        // Each pair is a class-name suffix and the label home lists; the test compares labels
        // sorted, so this order does not matter.
        String[][] widgets = {{"SemcWidget", "Pages"}, {"Clock", "Clock"}};
        pkg.activities = new ActivityInfo[widgets.length];
        for (int i = 0; i < widgets.length; i++) {
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = ADV_WIDGETS;
            activity.name = ADV_WIDGETS + "." + widgets[i][0];
            activity.nonLocalizedLabel = widgets[i][1];
            activity.applicationInfo = pkg.applicationInfo;
            activity.metaData = new Bundle();
            activity.metaData.putFloat("com.sonyericsson.advwidget.frameworkversion", 3.0f);
            pkg.activities[i] = activity;
        }
        packageManager().installPackage(pkg);
    }

    /** The contacts app's shortcut-creating activity (ACTION_CREATE_SHORTCUT). */
    private static void installShortcutCreator() {
        ActivityInfo info = packageManager().addActivityIfNotPresent(CONTACT_SHORTCUT);
        info.nonLocalizedLabel = "Contact";
        info.exported = true;
        // This filter makes a query for ACTION_CREATE_SHORTCUT activities return CONTACT_SHORTCUT.
        packageManager().addIntentFilterForActivity(CONTACT_SHORTCUT, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
    }

    // ---- steps ----

    /** Shows one of HomeActivity's picker dialogs, as HomeScreenSettings and the pickers do. */
    private AlertDialog showDialog(int id) throws Exception {
        home.showDialog(id);
        HomeStart.idle();
        // The most recent dialog must be the one just requested; any other dialog class fails the
        // cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void click(AlertDialog dialog, int position) throws Exception {
        // Clicks the row at this adapter position through the list's item-click path, as a tap
        // would.
        shadowOf(dialog.getListView()).performItemClick(position);
        HomeStart.idle();
    }

    /** The labels the dialog's list rows show. */
    private static List<String> labels(AlertDialog dialog) {
        ListView list = dialog.getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh through getView with no recycled view. Its layout must
            // contain an icon_label TextView, or getText throws on null.
            TextView label = (TextView) adapter.getView(i, null, list).findViewById(R.id.icon_label);
            labels.add(label.getText().toString());
        }
        return labels;
    }

    private static List<String> sorted(List<String> labels) {
        // Copies first, so the caller's list keeps the order in which it was shown.
        List<String> sorted = new ArrayList<>(labels);
        Collections.sort(sorted);
        return sorted;
    }

    private ShadowActivity.IntentForResult started(int requestCode) {
        // Each call consumes one start from the shadow's queue, so calls must follow the order in
        // which home started activities.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** Runs ShortcutHelperActivity as home started it and hands its result back; returns its start. */
    private Intent runHelper(int pickedType) throws Exception {
        // Home starts the helper with request code 0; the PICKED_TYPE check catches a picker that
        // took the wrong branch.
        ShadowActivity.IntentForResult started = started(0);
        assertEquals(ShortcutHelperActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(pickedType, started.intent.getIntExtra("PICKED_TYPE", 0));
        // setup runs the helper through create, start and resume, and it must finish on its own
        // with its result already set.
        Activity helper = Robolectric.buildActivity(ShortcutHelperActivity.class, started.intent).setup().get();
        assertTrue(helper.isFinishing());
        // The helper's result code and intent are returned to home as if the helper had ended,
        // which drives HomeActivity.onActivityResult.
        shadowOf(home).receiveResult(started.intent, shadowOf(helper).getResultCode(), shadowOf(helper).getResultIntent());
        HomeStart.idle();
        return started.intent;
    }

    private List<Info> desktopInfos() {
        List<Info> infos = new ArrayList<>();
        // Kept in committed order; the tests take the last entry as the item just placed.
        for (Object item : home.desktopLayer.desktopModel.getCommittedItems()) {
            infos.add(((DesktopItem) item).getInfo());
        }
        return infos;
    }

    // ---- the jobs ----

    @Test
    public void widgetPickerSendsPickAndPlacesPickedWidget() throws Exception {
        ((ShadowAppWidgetHost) Shadow.extract(home.widgetRegistry)).setAppWidgetIdToAllocate(7);
        // The shadow host hands out id 7 at the next allocation, so the pick intent and the later
        // bind both name it. Row 0 of dialog 30 is the widget entry.
        AlertDialog picker = showDialog(30);
        assertEquals(home.getString(R.string.homeadd_main_title), shadowOf(picker).getTitle().toString());
        assertEquals(Arrays.asList(home.getString(R.string.homeadd_add_widget_application_name_txt),
                home.getString(R.string.homeadd_shortcut_title), home.getString(R.string.homeadd_applications_title)),
                labels(picker));
        click(picker, 0);

        // The system's widget list, told about this app's advanced widgets.
        ShadowActivity.IntentForResult pick = started(1339);
        // The pick carries the allocated id and one custom entry per advanced-widget package. Here
        // there is a single entry, labelled with the package's app label, whose extras name the
        // package.
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        assertEquals(7, pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        ArrayList<AppWidgetProviderInfo> custom = pick.intent.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO);
        ArrayList<Bundle> extras = pick.intent.getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS);
        assertEquals(1, custom.size());
        assertEquals("Stand-in widgets", custom.get(0).label);
        assertEquals(ADV_WIDGETS, extras.get(0).getString("advWidgetName"));

        // The user picks Weather there; the system binds it to the id and answers.
        shadowOf(AppWidgetManager.getInstance(home)).bindAppWidgetId(7, WEATHER);
        // Binding before answering matches what the system picker does; home then places the
        // provider bound to id 7.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        HomeStart.idle();
        // The last committed item is taken as the one just placed.
        Info added = desktopInfos().get(desktopInfos().size() - 1);
        assertEquals(WEATHER, ((WidgetInfo) added).getProviderName());
    }

    @Test
    public void advancedWidgetPickGoesThroughPackageShortcutPicker() throws Exception {
        ((ShadowAppWidgetHost) Shadow.extract(home.widgetRegistry)).setAppWidgetIdToAllocate(8);
        // Id 8 this time; row 0 again opens the system widget list.
        click(showDialog(30), 0);
        ShadowActivity.IntentForResult pick = started(1339);
        // The system's list answers with the extras of the custom entry the user picked.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8)
                .putExtras(pick.intent.<Bundle>getParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS).get(0)));
        // With the custom entry's extras in the result, home opens a list of that package's
        // widgets rather than placing one.
        HomeStart.idle();

        // PackageShortcutPicker lists the package's advanced widgets; "Pages" is picked.
        AlertDialog widgets = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Stand-in widgets", shadowOf(widgets).getTitle().toString());
        List<String> rows = labels(widgets);
        // The test does not fix the row order, so labels are compared sorted and the click uses
        // the index of Pages.
        assertEquals(Arrays.asList("Clock", "Pages"), sorted(rows));
        click(widgets, rows.indexOf("Pages"));
        // The helper is started with the picked activity's full class name in CLASS_NAME.
        assertEquals(ADV_WIDGETS + ".SemcWidget", runHelper(2).getStringExtra("CLASS_NAME"));
        Info added = desktopInfos().get(desktopInfos().size() - 1);
        // The placed item is an AdvWidgetInfo of the package rather than a WidgetInfo.
        assertTrue(added instanceof AdvWidgetInfo);
        assertEquals(ADV_WIDGETS, added.getPackageName());
    }

    @Test
    public void appPickerPlacesPickedApp() throws Exception {
        // Row 2 of dialog 30 is the applications entry.
        click(showDialog(30), 2);
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.homeadd_applications_title), shadowOf(apps).getTitle().toString());
        List<String> labels = labels(apps);
        // Every launchable app, by label.
        assertEquals(sorted(labels), labels);
        // Other apps may be listed too; these three labels must be present.
        assertTrue(labels.containsAll(Arrays.asList("Album", "Calculator", "Settings")));
        click(apps, labels.indexOf("Calculator"));
        // The placed app is found through HomeStart.desktopItems' text form of pane and label.
        runHelper(5);
        assertTrue(HomeStart.desktopItems(home).contains("pane 2: Calculator"));
    }

    @Test
    public void shortcutPickerRunsCreatorAndPlacesItsShortcut() throws Exception {
        // Row 1 of dialog 30 is the shortcut entry.
        click(showDialog(30), 1);
        AlertDialog shortcuts = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.homeadd_shortcut_title), shadowOf(shortcuts).getTitle().toString());
        // The applications list first, then the shortcut creators by label.
        List<String> rows = labels(shortcuts);
        assertEquals(home.getString(R.string.homeadd_applications_title), rows.get(0));
        // Only the rows after the first must be sorted, so the fixed first row does not break the
        // order check.
        assertEquals(sorted(rows.subList(1, rows.size())), rows.subList(1, rows.size()));
        // Contact is the label set in installShortcutCreator.
        int contact = rows.indexOf("Contact");
        click(shortcuts, contact);
        runHelper(4);

        // Home runs the creator; it answers with a shortcut and its icon.
        ShadowActivity.IntentForResult create = started(2);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.intent.getAction());
        assertEquals(CONTACT_SHORTCUT, create.intent.getComponent());
        // A solid red 48 x 48 bitmap lets the test recognise the icon home stores by sampling one
        // pixel.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        // The result carries the three standard shortcut extras: name, target intent and icon
        // bitmap.
        shadowOf(home).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Alice")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("content://contacts/people/1")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon));
        HomeStart.idle();
        assertTrue(HomeStart.desktopItems(home).contains("pane 2: Alice"));
        // desktopInfos and desktopItems list the same items in the same order, so the index of the
        // label's row picks the matching Info.
        Info alice = desktopInfos().get(HomeStart.desktopItems(home).indexOf("pane 2: Alice"));
        // The icon cache is read by reflection from home's itemModel field.
        IconCache icons = ReflectionHelpers.getField(home, "itemModel");
        Bitmap shown = ((BitmapWrapDrawable) icons.getEntry(alice).icon).getBitmap();
        // The centre pixel is sampled, so scaling or padding around the icon leaves the check
        // unchanged.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    // ---- gestures ----

    /** Clicks the settings' list row of a preference, on the pages the settings pager has built. */
    private static boolean clickPreference(View view, String key) throws Exception {
        // Walks the view tree depth-first: a ListView is searched row by row for a Preference with
        // the key, and any other group recurses into its children. Returns false when no ListView
        // holds the key.
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                    // Clicked through the list, as a tap on the row would be.
                    shadowOf(list).performItemClick(i);
                    HomeStart.idle();
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickPreference(((ViewGroup) view).getChildAt(i), key)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void homeButtonStartsAppPickedInGesturesSettings() throws Exception {
        ComponentName calculator = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        // A phone's launcher activities are exported (Robolectric leaves the flag false).
        packageManager().addActivityIfNotPresent(calculator).exported = true;
        // Settings, gestures page: home button, "Start an application…".
        Preferences settings = Robolectric.buildActivity(Preferences.class, new Intent()
                .setClassName(home, Preferences.class.getName()).putExtra("SECTION", 3).putExtra("ANIM", false))
                .setup().get();
        HomeStart.idle();
        // Clicking the home button's preference row opens its list of actions.
        assertTrue(clickPreference(settings.findViewById(R.id.preferences_pager), "homeButtonAction"));
        // Row 7 opens the app list, which is then read as the latest dialog.
        click((AlertDialog) ShadowDialog.getLatestDialog(), 7);
        // ShortcutPickerDialog lists the apps; Calculator is picked.
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> labels = labels(apps);
        click(apps, labels.indexOf("Calculator"));
        // The saved action equals the clicked row, 7, stored as a string in home's preferences
        // file.
        assertEquals("7", home.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).getString("homeButtonAction", null));

        // Back home, on the default pane: the home button starts Calculator.
        shadowOf(home).clearNextStartedActivities();
        // Starts were cleared first, so the next start can only come from this intent. ACTION_MAIN
        // with CATEGORY_HOME delivered to the running launcher is what a home-button press sends.
        controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        HomeStart.idle();
        assertEquals(calculator, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void swipeUpRunsItsAction() throws Exception {
        // Gestures setting: swipe up shows or hides the dock. The desktop reads it when it is built.
        home.getSharedPreferences("com.sonyericsson.xhome_preferences", 0).edit().putString("swipeUpAction", "2").commit();
        // Home is torn down and started again because the desktop reads the setting only when it
        // is built; the dock is visible before the gesture.
        controller.pause().stop().destroy();
        home = (HomeActivity) HomeStart.startHome().get();
        assertEquals(View.VISIBLE, home.stageLayer.stageView.getVisibility());

        // A quick upward stroke over the desktop's empty lower rows.
        long down = SystemClock.uptimeMillis();
        // Seven events 10 ms apart at x 160: down at y 300, six steps of 40 px up, and the up at y
        // 60. That makes a 240 px stroke in 60 ms.
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, down + step * 10, action, 160, 300 - step * 40, 0);
            home.dispatchTouchEvent(event);
            // Each obtained event is recycled after dispatch.
            event.recycle();
        }
        HomeStart.idle();
        // The configured action hid the dock.
        assertEquals(View.GONE, home.stageLayer.stageView.getVisibility());
    }

    @Test
    public void launcherActionShortcutRunsItsAction() throws Exception {
        // What a shortcut made by LauncherActions sends when tapped: action 3, the home menu.
        controller.newIntent(new Intent("com.sonyericsson.xhome.LAUNCHER_ACTION").putExtra("Action", 3));
        // The intent reaches the running activity as a new intent, as it would when the shortcut
        // is tapped.
        HomeStart.idle();
        // The latest dialog must be a MenuDialog, and it must be showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.quadania.preferences.homeadd.MenuDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
