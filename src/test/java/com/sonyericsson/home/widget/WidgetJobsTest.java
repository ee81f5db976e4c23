/*
 * Exercises the home screen's widget flows on a started HomeActivity: adding an app widget through
 * the picker and its configure activity, with cancel and restart; a provider's update reaching the
 * placed view; deletion by dragging onto the trashcan; and an advanced widget whose lifecycle
 * calls are recorded in SemcWidget.CALLS. The helpers install packages and providers into the
 * shadow PackageManager and AppWidgetManager, and start home and wait for the desktop model. They
 * also feed picker results back through receiveResult and read the desktop both from the live
 * model and from storage. settle and frame let real and looper time pass.
 */
package com.sonyericsson.home.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sonyericsson.advancedwidget.standin.SemcWidget;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget jobs through HomeActivity, from the start (HomeStart): app widgets from the phone's
 * AppWidgetManager (Robolectric's, with PhoneAppWidgetHost as the phone's widget service) and an
 * advanced widget (the stand-in SemcWidget) in its own package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneAppWidgetHost.class)
public class WidgetJobsTest {

    static final String WEATHER = "com.example.weather";
    static final String WEATHER_WIDGET = WEATHER + ".WeatherWidget";
    static final String STANDIN = "com.sonyericsson.advancedwidget.standin";
    /** The id of the home screen's AppWidgetHost (WidgetHost). */
    static final int HOST_ID = 171808569;


    @Before
    public void install() throws Exception {
        // PhoneAppWidgetHost's tables and CALLS are static, so without clearing them ids and calls
        // from an earlier test would leak in; after reset, ids restart at 1.
        PhoneAppWidgetHost.reset();
        SemcWidget.CALLS.clear();
        HomeStart.installApps();
    }

    /** Installs an app with the given activities (an app of the phone, with its apk on disk). */
    private static PackageInfo installPackage(String pkg, String sharedUserId, ActivityInfo... activities) throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.sharedUserId = sharedUserId;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        // An empty file is created so that sourceDir names a file that exists on disk.
        File apk = new File("target/apps/" + pkg + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        app.applicationInfo.sourceDir = apk.getAbsolutePath();
        // Each activity gets the package name and the package's ApplicationInfo, so it reports the
        // same app as the package it is installed in.
        for (ActivityInfo activity : activities) {
            activity.packageName = pkg;
            activity.applicationInfo = app.applicationInfo;
        }
        app.activities = activities;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        return app;
    }

    /** Installs another app with a widget provider, as the phone's AppWidgetManager lists it. */
    static void installProvider(String configure) throws Exception {
        installPackage(WEATHER, null);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(WEATHER, WEATHER_WIDGET);
        info.label = "Weather";
        info.minWidth = 110;
        info.minHeight = 110;
        // With no configure activity the provider has none to start, and appWidgetGetsUpdates then
        // reads the placed id without answering any setup request.
        if (configure != null) {
            info.configure = new ComponentName(WEATHER, configure);
        }
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        widgets.addInstalledProvider(info);
        // Binding is allowed, so the shadow AppWidgetManager accepts the home screen's bind
        // requests.
        widgets.setAllowedToBindAppWidgets(true);
    }

    /** Installs the stand-in widget's package (sharing the home screen's user id) and the widget picker app. */
    static void installAdvWidget() throws Exception {
        ActivityInfo widget = new ActivityInfo();
        widget.name = STANDIN + ".SemcWidget";
        widget.nonLocalizedLabel = "Pages";
        widget.metaData = new Bundle();
        widget.metaData.putFloat("com.sonyericsson.advwidget.frameworkversion", 3.0f);
        installPackage(STANDIN, "com.sonyericsson.xhome", widget);
        ActivityInfo picker = new ActivityInfo();
        picker.name = "com.sonyericsson.widgetpicker.WidgetPicker";
        installPackage("com.sonyericsson.widgetpicker", null, picker);
    }

    /**
     * Starts the home screen (HomeStart) and waits until the desktop has read its layout: on a
     * busy machine the storage worker can take longer than HomeStart's quiet spell.
     */
    static ActivityController<? extends Activity> startHome() throws Exception {
        ActivityController<? extends Activity> controller = HomeStart.startHome();
        HomeActivity home = (HomeActivity) controller.get();
        // Polls up to 100 times, 50 ms apart (about 5 s), idling each time until desktopModel is
        // set; if it never is, the loop just ends and later assertions fail.
        for (int i = 0; i < 100 && home.desktopLayer.desktopModel == null; i++) {
            Thread.sleep(50);
            HomeStart.idle();
        }
        settle();
        return controller;
    }

    /** Opens add-to-home and hands back what its picker returns for the picked item. */
    static void addToHome(HomeActivity home, int type, String pkg, String cls) throws Exception {
        home.launchWidgetPicker();
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // Confirms that add-to-home starts its own activity before a result is handed back as that
        // activity's answer.
        assertEquals("com.velnenor.home.homeadd.AddWidgetActivity", picker.intent.getComponent().getClassName());
        // Tests pass type 1 with the provider's package and class, and type 3 with the advanced
        // widget's package and a null class.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra("com.velnenor.home.homeadd.PICKED_TYPE", type)
                .putExtra("com.velnenor.home.homeadd.PACKAGE_NAME", pkg)
                .putExtra("com.velnenor.home.homeadd.CLASS_NAME", cls));
        HomeStart.idle();
    }

    /** Lets background tasks (AsyncTask, storage worker) finish and their results arrive. */
    static void settle() throws Exception {
        // Twenty rounds of a 20 ms sleep plus an idle: background threads get real time to post
        // their results, and each idle runs what they posted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            HomeStart.idle();
        }
    }

    /** The infos of the stored "desktop" root, read back as a new process reads it. */
    static List<Info> storedDesktop() throws Exception {
        final Root[] read = new Root[1];
        // readRoot answers through a callback, so a one-element array carries the root out of the
        // lambda.
        Storage.readRoot(RuntimeEnvironment.getApplication(), "desktop", root -> read[0] = root);
        // Waits up to 500 rounds of 10 ms; if the root never arrives, read[0] stays null and the
        // test fails at getChild.
        for (int i = 0; i < 500 && read[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Info> infos = new ArrayList<>();
        // Only each DesktopItem's Info is kept, so the comparisons with desktop() ignore
        // everything else the items hold.
        for (Object item : (List<?>) NodeManager.toObject(ArrayList.class, read[0].getChild(ArrayList.class))) {
            infos.add(((DesktopItem) item).getInfo());
        }
        return infos;
    }

    /** The infos on the desktop. */
    static List<Info> desktop(HomeActivity home) {
        List<Info> infos = new ArrayList<>();
        // Builds the same list shape as storedDesktop, so the live model and storage can be
        // compared with equals.
        for (Object item : home.desktopLayer.desktopModel.getCommittedItems()) {
            infos.add(((DesktopItem) item).getInfo());
        }
        return infos;
    }

    /** The first view of the class on the screen (and, for widget host views, of the id). */
    static <T extends View> T find(View view, Class<T> cls, int appWidgetId) {
        // Views other than host views match on class alone; host views must also carry the id, so
        // the tests pass 0 for TextView and AdvWidgetRoot and it is never checked.
        if (cls.isInstance(view) && (!(view instanceof AppWidgetHostView)
                || ((AppWidgetHostView) view).getAppWidgetId() == appWidgetId)) {
            return cls.cast(view);
        }
        // The instanceof test in the loop condition makes non-group views fall straight through to
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), cls, appWidgetId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets 16 ms pass and draws the window, as the display would. */
    private static void frame(Activity home) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        View root = home.getWindow().getDecorView();
        // Drawing into an offscreen bitmap runs the view tree's draw pass each frame. The decor
        // view must already be laid out, since createBitmap rejects a zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Long-presses the view's centre, drags it to (x, y) and lets go. */
    static void drag(Activity home, View view, int x, int y) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The press starts at the view's centre in window coordinates, where HomeStart.touch
        // delivers events.
        int x0 = at[0] + view.getWidth() / 2;
        int y0 = at[1] + view.getHeight() / 2;
        HomeStart.touch(home, MotionEvent.ACTION_DOWN, x0, y0);
        // 700 ms with the finger down makes the press a long press, which picks the widget up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        frame(home);
        for (int i = 1; i <= 30; i++) {
            // Thirty moves with the step capped at 10: the first ten cover the distance in tenths
            // (i = 5 is halfway), and the last twenty repeat the target so the drag rests over it.
            int step = Math.min(i, 10);
            HomeStart.touch(home, MotionEvent.ACTION_MOVE, x0 + (x - x0) * step / 10, y0 + (y - y0) * step / 10);
            frame(home);
        }
        HomeStart.touch(home, MotionEvent.ACTION_UP, x, y);
        // Three seconds of looper time after release let the drop's animation and its follow-up
        // work run before settling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
    }

    /** Pick, bind, configure (cancel deletes the id; OK places the widget); a restart keeps it. */
    @Test
    public void appWidgetConfiguredPlacedAndKeptOverRestart() throws Exception {
        installProvider(WEATHER + ".WeatherSetup");
        ActivityController<? extends Activity> controller = startHome();
        HomeActivity home = (HomeActivity) controller.get();
        List<Info> before = desktop(home);

        addToHome(home, 1, WEATHER, WEATHER_WIDGET);
        ShadowActivity.IntentForResult setup = shadowOf(home).getNextStartedActivityForResult();
        // Request code 3 and the provider's configure class show that binding succeeded and
        // configuration was requested.
        assertEquals(3, setup.requestCode);
        assertEquals(WEATHER + ".WeatherSetup", setup.intent.getComponent().getClassName());
        int cancelled = setup.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // The configure intent carries the only id allocated for the home screen's host.
        assertEquals(Arrays.asList(cancelled), PhoneAppWidgetHost.ids(HOST_ID));
        shadowOf(home).receiveResult(setup.intent, Activity.RESULT_CANCELED, null);
        settle();
        // A cancelled configure must delete the id and leave the desktop as it was.
        assertEquals(Collections.emptyList(), PhoneAppWidgetHost.ids(HOST_ID));
        assertEquals(before, desktop(home));

        addToHome(home, 1, WEATHER, WEATHER_WIDGET);
        setup = shadowOf(home).getNextStartedActivityForResult();
        int id = setup.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        shadowOf(home).receiveResult(setup.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        settle();
        WidgetInfo placed = new WidgetInfo(id, WEATHER_WIDGET, WEATHER);
        List<Info> expected = new ArrayList<>(before);
        expected.add(placed);
        assertEquals(expected, desktop(home));
        // The item must also be in storage, which is what the restarted activity reads.
        assertEquals(expected, storedDesktop());

        controller.pause().stop().destroy();
        settle();
        home = (HomeActivity) startHome().get();
        settle();
        assertEquals(expected, desktop(home));
        assertNotNull(find(home.getWindow().getDecorView(), AppWidgetHostView.class, id));
        // After the restart, a host view exists again for the same id, and the id list still holds
        // only that id, because the tables outlive the destroyed host.
        assertEquals(Arrays.asList(id), PhoneAppWidgetHost.ids(HOST_ID));
    }

    /** The home screen's widget host listens, so a provider's update shows on the placed widget. */
    @Test
    public void appWidgetGetsUpdates() throws Exception {
        installProvider(null);
        HomeActivity home = (HomeActivity) startHome().get();
        addToHome(home, 1, WEATHER, WEATHER_WIDGET);
        settle();
        int id = PhoneAppWidgetHost.ids(HOST_ID).get(0);
        // A platform layout is used so the RemoteViews inflates in the test process; its text1
        // carries the update.
        RemoteViews update = new RemoteViews(home.getPackageName(), android.R.layout.simple_list_item_1);
        update.setTextViewText(android.R.id.text1, "Sunny, 21");
        PhoneAppWidgetHost.update(id, update);
        AppWidgetHostView view = find(home.getWindow().getDecorView(), AppWidgetHostView.class, id);
        // A null TextView becomes a null in the assertion, which gives a readable failure instead
        // of a NullPointerException.
        TextView text = find(view, TextView.class, 0);
        assertEquals("Sunny, 21", text == null ? null : text.getText().toString());
    }

    /** A placed widget dropped on the trashcan leaves the desktop, and its id is deleted. */
    @Test
    public void appWidgetDroppedOnTrashcanIsDeleted() throws Exception {
        installProvider(null);
        HomeActivity home = (HomeActivity) startHome().get();
        List<Info> before = desktop(home);
        addToHome(home, 1, WEATHER, WEATHER_WIDGET);
        settle();
        int id = PhoneAppWidgetHost.ids(HOST_ID).get(0);
        View root = home.getWindow().getDecorView();
        // The trashcan shows at the bottom of the screen while an item is dragged.
        drag(home, find(root, AppWidgetHostView.class, id), root.getWidth() / 2, root.getHeight() - 60);
        assertEquals(before, desktop(home));
        assertEquals(before, storedDesktop());
        assertEquals(Collections.emptyList(), PhoneAppWidgetHost.ids(HOST_ID));
    }

    /**
     * An advanced widget is loaded through its package's context, configured by a pick in the
     * widget picker (the pick and its "configured" answer go through the Dispatcher), placed, and
     * paused and resumed with the home screen.
     */
    @Test
    public void advWidgetConfiguredPlacedAndFollowsHomeScreen() throws Exception {
        installAdvWidget();
        ActivityController<? extends Activity> controller = startHome();
        HomeActivity home = (HomeActivity) controller.get();
        List<Info> expected = desktop(home);

        addToHome(home, 3, STANDIN, null);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5, picker.requestCode);
        assertEquals("com.sonyericsson.widgetpicker.WidgetPicker", picker.intent.getComponent().getClassName());
        // Loading the advanced widget makes these calls in this order, ending in configure, which
        // opens the picker with request code 5.
        assertEquals(Arrays.asList("setId", "init", "setActivity", "onCreate", "configure"), SemcWidget.CALLS);
        SemcWidget.CALLS.clear();
        // The picker answers with 2 under "selected", which the widget receives as
        // onWidgetPicked(2) and then shows as "Page 2".
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("selected", 2));
        settle();
        // The new item is appended after the existing ones, so it sits at the index of the old
        // size.
        Info placed = desktop(home).get(expected.size());
        assertTrue(placed instanceof AdvWidgetInfo);
        assertEquals(STANDIN, placed.getPackageName());
        expected.add(placed);
        assertEquals(expected, desktop(home));
        assertEquals(expected, storedDesktop());
        AdvWidgetRoot shown = find(home.getWindow().getDecorView(), AdvWidgetRoot.class, 0);
        assertEquals("Page 2", ((TextView) shown.getChildAt(0)).getText().toString());
        List<String> calls = new ArrayList<>(SemcWidget.CALLS);
        // retainAll keeps only these five calls in their recorded order, so other calls between
        // them don't matter while their order is checked.
        calls.retainAll(Arrays.asList("onWidgetPicked(2)", "onConfigured(1)", "onStart", "onResume", "onFocus"));
        assertEquals(Arrays.asList("onWidgetPicked(2)", "onConfigured(1)", "onStart", "onResume", "onFocus"), calls);

        SemcWidget.CALLS.clear();
        controller.pause();
        settle();
        // Pausing the home screen defocuses and then pauses the widget; resuming runs the reverse.
        assertEquals(Arrays.asList("onDefocus", "onPause"), SemcWidget.CALLS);
        SemcWidget.CALLS.clear();
        controller.resume();
        settle();
        assertEquals(Arrays.asList("onResume", "onFocus"), SemcWidget.CALLS);
    }
}
