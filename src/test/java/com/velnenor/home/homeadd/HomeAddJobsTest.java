package com.velnenor.home.homeadd;

import static com.velnenor.home.homeadd.AddWidgetActivityTest.installProvider;
import static com.velnenor.home.homeadd.AddWidgetActivityTest.open;
import static com.velnenor.home.homeadd.AddWidgetActivityTest.pick;
import static com.velnenor.home.homeadd.AddWidgetActivityTest.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.quadania.preferences.HomeScreenSettings;
import com.quadania.xperia.home.preferences.LauncherActions;
import com.quadania.xperia.home.preferences.ShortcutHelperActivity;
import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.desktop.DesktopItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetHost;

/** The add-to-home jobs from the home screen: the picked item comes back to HomeActivity and is placed. */
@RunWith(RobolectricTestRunner.class)
public class HomeAddJobsTest {

    private HomeActivity home;

    private List<Info> before;

    @Before
    public void startHome() throws Exception {
        HomeStart.newWorkers();
        HomeStart.installApps();
        installProvider("com.example.weather", "com.example.weather.WeatherWidget", "Weather", null);
        // The home app may bind widgets (the phone's bind permission, granted).
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setAllowedToBindAppWidgets(true);
        home = (HomeActivity) HomeStart.startHome().get();
        before = desktop();
    }

    private ShadowActivity.IntentForResult started(Activity activity, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /** What the desktop holds. */
    private List<Info> desktop() {
        List<Info> infos = new ArrayList<>();
        for (Object item : home.desktopLayer.desktopModel.getCommittedItems()) {
            infos.add(((DesktopItem) item).getInfo());
        }
        return infos;
    }

    /** The one desktop item that was added since the start. */
    private Info added() throws Exception {
        HomeStart.idle();
        List<Info> added = desktop();
        added.removeAll(before);
        assertEquals(1, added.size());
        return added.get(0);
    }

    @Test
    public void pickedWidgetIsPlaced() throws Exception {
        // Robolectric's widget host hands out the id it is told to (0 unless set).
        ((ShadowAppWidgetHost) Shadow.extract(home.widgetRegistry)).setAppWidgetIdToAllocate(7);
        home.launchWidgetPicker();
        ShadowActivity.IntentForResult started = started(home, 0);
        assertEquals(HomeScreenSettings.getStageCellWidth(),
                started.intent.getIntExtra("com.velnenor.home.homeadd.HOME_CELL_WIDTH", -1));
        AddWidgetActivity picker = open(AddWidgetActivity.class, started.intent);
        pick(picker, 1);
        returnResult(home, started, picker);

        Info added = added();
        assertEquals(new ComponentName("com.example.weather", "com.example.weather.WeatherWidget"),
                ((WidgetInfo) added).getProviderName());
    }

    @Test
    public void appPickedFromAddShortcutIsPlaced() throws Exception {
        // The menu's "add shortcut": ShortcutActivity with request 1340.
        HomeScreenSettings.startAddShortcut();
        ShadowActivity.IntentForResult shortcutsStart = started(home, 1340);
        ShortcutActivity shortcuts = open(ShortcutActivity.class, shortcutsStart.intent);
        pick(shortcuts, 0);
        ShadowActivity.IntentForResult appsStart = started(shortcuts, 1);
        ShortcutActivity apps = open(ShortcutActivity.class, appsStart.intent);
        pick(apps, 0);
        returnResult(shortcuts, appsStart, apps);
        returnResult(home, shortcutsStart, shortcuts);

        // Request 1340 goes on through ShortcutHelperActivity with the picked type.
        ShadowActivity.IntentForResult helperStart = started(home, 0);
        Activity helper = Robolectric.buildActivity(ShortcutHelperActivity.class, helperStart.intent).setup().get();
        returnResult(home, helperStart, helper);

        Info added = added();
        assertEquals(new ActivityInfo("com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"), added);
        assertEquals("Album", HomeStart.label(home, added));
    }

    @Test
    public void createdShortcutIsPlaced() throws Exception {
        home.launchWidgetPicker();
        ShadowActivity.IntentForResult pickerStart = started(home, 0);
        AddWidgetActivity picker = open(AddWidgetActivity.class, pickerStart.intent);
        pick(picker, 0);
        ShadowActivity.IntentForResult shortcutsStart = started(picker, 1);
        ShortcutActivity shortcuts = open(ShortcutActivity.class, shortcutsStart.intent);
        pick(shortcuts, 1);
        returnResult(picker, shortcutsStart, shortcuts);
        returnResult(home, pickerStart, picker);

        // Home runs the picked shortcut-creating activity (the app's LauncherActions).
        ShadowActivity.IntentForResult createStart = started(home, 2);
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, createStart.intent.getAction());
        LauncherActions create = Robolectric.buildActivity(LauncherActions.class, createStart.intent).setup().get();
        ListView list = create.getListView();
        shadowOf(list).performItemClick(0);
        returnResult(home, createStart, create);

        Info added = added();
        assertEquals(create.getResources().getStringArray(com.sonyericsson.xhome.R.array.actions2)[1],
                HomeStart.label(home, added));
    }

    @Test
    public void backOutChangesNothing() throws Exception {
        home.launchWidgetPicker();
        ShadowActivity.IntentForResult started = started(home, 0);
        AddWidgetActivity picker = open(AddWidgetActivity.class, started.intent);
        picker.onBackPressed();
        returnResult(home, started, picker);

        HomeStart.idle();
        assertEquals(before, desktop());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }
}
