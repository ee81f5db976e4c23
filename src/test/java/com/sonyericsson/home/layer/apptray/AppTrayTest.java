/*
 * Tests the app tray end to end through HomeActivity under Robolectric. Before each test the
 * phone's apps from stubs/apps.txt are installed; each test then starts the home activity through
 * HomeStart, opens the tray with its button and drives it with clicks, synthetic touches on the
 * window, action-bar menu items and package broadcasts. Checks read the tray's pages, the
 * desktop's committed items, the activities and toasts the shadows recorded, and what Storage
 * reads back from the "apptray" and "statistics" roots. settle() follows each step, so work handed
 * to worker threads, async tasks and delayed animations has come back to the main looper before
 * anything is asserted. startHome() must run before any helper that reads home.
 */
package com.sonyericsson.home.layer.apptray;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeApplication;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.statistics.ActivityStats;
import com.sonyericsson.paneview.PaneView;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.util.PagedList;
import com.sonyericsson.xhome.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The app-tray jobs, from the start through HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppTrayTest {

    /**
     * Kept so a test can send the running activity a new HOME intent, as the system does when the
     * home key is pressed.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * Set by startHome(); null before it, so every helper below that reads it needs startHome()
     * first.
     */
    private HomeActivity home;

    @Before
    public void install() throws Exception {
        // Apps go in before the activity starts, so the tray's first package query already sees
        // them; tests that alter packages do it after this and before startHome().
        HomeStart.installApps();
    }

    private void startHome() throws Exception {
        controller = HomeStart.startHome();
        home = (HomeActivity) controller.get();
    }

    /** Lets animations and posted work run out. */
    private static void settle() throws InterruptedException {
        // The first idle drains posted work, the three seconds let delayed animations and timers
        // fire, and the second idle collects whatever those posted in turn.
        HomeStart.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomeStart.idle();
    }

    private void openTray() throws InterruptedException {
        // performClick returns true only when a click listener is set, so this fails if the button
        // has none.
        assertTrue(home.appTrayButton.performClick());
        settle();
    }

    /** The apps as the tray shows them, page by page. */
    private List<String> shown() {
        // Walks the tray's paged list in its own order, page after page, and names each item as
        // the icon cache labels it.
        return HomeStart.labels(home, home.appTrayLayer.appList.pages);
    }

    private PaneView pane() {
        return (PaneView) home.findViewById(R.id.apptray_pane_view);
    }

    private View icon(String label) {
        // Searches only the pane's current child views, so an app on a page that has no views laid
        // out ends in the AssertionError below.
        PaneView pane = pane();
        for (int i = 0; i < pane.getChildCount(); i++) {
            View v = pane.getChildAt(i);
            TextView text = (TextView) v.findViewById(R.id.icon_label);
            // contentEquals compares the label with whatever CharSequence the TextView holds,
            // styled or not.
            if (text != null && label.contentEquals(text.getText())) {
                return v;
            }
        }
        throw new AssertionError("no icon " + label);
    }

    private static int[] center(View v) {
        // Window coordinates, as HomeStart.touch dispatches them: a view at (80,120) of 80 x 96 px
        // gives (120,168).
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        return new int[] {loc[0] + v.getWidth() / 2, loc[1] + v.getHeight() / 2};
    }

    private void touch(int action, int[] at) {
        HomeStart.touch(home, action, at[0], at[1]);
    }

    private void tap(String label) throws InterruptedException {
        int[] at = center(icon(label));
        touch(MotionEvent.ACTION_DOWN, at);
        // 50 ms between press and lift stays under the long-press timeout, so this counts as a
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        touch(MotionEvent.ACTION_UP, at);
        settle();
    }

    /** Long-presses an icon, drags it in steps to the given window point and lets go there. */
    private void drag(String label, int[] to) throws InterruptedException {
        int[] at = center(icon(label));
        touch(MotionEvent.ACTION_DOWN, at);
        // Holding past the platform long-press timeout, with 100 ms to spare, lets the long press
        // fire and pick the icon up before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(
                Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Ten equal steps with integer division: from (40,40) to (160,300), step 5 is at (100,170)
        // and step 10 lands exactly on the target.
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, new int[] {at[0] + (to[0] - at[0]) * step / 10,
                    at[1] + (to[1] - at[1]) * step / 10});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            frame();
        }
        touch(MotionEvent.ACTION_UP, to);
        settle();
    }

    /**
     * Draws one frame of the window, as the system does on every vsync. Robolectric draws
     * nothing by itself, and the drag effect moves the dragged view only when drawn.
     */
    private void frame() {
        View root = home.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888)));
    }

    /** Picks an item of the menu the activity put in its action bar, as a tap on it would. */
    private void menu(int id) throws InterruptedException {
        // Looked up anew on every call, as the action bar may have rebuilt its menu since the last
        // one.
        Menu menu = findMenu(home.getWindow().getDecorView());
        assertNotNull("action bar menu", menu);
        // performIdentifierAction returns true only if an item with this id exists and was
        // handled.
        assertTrue(menu.performIdentifierAction(id, 0));
        settle();
    }

    /**
     * Depth-first; the first ActionMenuView found wins, and null comes back when no action-bar
     * menu is in the window.
     */
    private static Menu findMenu(View view) {
        if (view instanceof ActionMenuView) {
            return ((ActionMenuView) view).getMenu();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Menu menu = findMenu(((ViewGroup) view).getChildAt(i));
                if (menu != null) {
                    return menu;
                }
            }
        }
        return null;
    }

    /** The stored root of the given name, read back through Storage. */
    private static Root readRoot(String name) throws InterruptedException {
        // One-element arrays, because the callback may only capture effectively final locals; done
        // is separate so that a null root still counts as an answer.
        Root[] read = new Root[1];
        boolean[] done = new boolean[1];
        Storage.readRoot(RuntimeEnvironment.getApplication(), name, root -> {
            read[0] = root;
            done[0] = true;
        });
        // Storage answers through the main looper, so up to 100 idle rounds pass; the assert then
        // fails the test rather than handing back an empty result unnoticed.
        for (int i = 0; i < 100 && !done[0]; i++) {
            HomeStart.idle();
        }
        assertTrue(done[0]);
        return read[0];
    }

    private static int storedLaunchCount(String packageName) throws InterruptedException {
        Root root = readRoot("statistics");
        // The "statistics" root holds a LinkedList of ActivityStats; the first entry for the
        // package gives the count, and no entry gives 0.
        LinkedList<?> list = (LinkedList<?>) NodeManager.toObject(LinkedList.class,
                root.getChild(LinkedList.class));
        for (Object o : list) {
            ActivityStats stats = (ActivityStats) o;
            if (stats.getInfo().getPackageName().equals(packageName)) {
                return stats.getLaunchCount();
            }
        }
        return 0;
    }

    /**
     * The twelve installed apps in the order the alphabetical sort gives.
     */
    private static final List<String> ALPHABETICAL = Arrays.asList("Album", "Browser",
            "Calculator", "Calendar", "Camera", "Clock", "Contacts", "Email", "Messaging", "Music",
            "Phone", "Settings");

    @Test
    public void buttonOpensTrayBackOrHomeClosesItButtonNudgesUntilThirdOpen() throws Exception {
        startHome();
        // Opens 1 and 3 close with back, open 2 with a new HOME intent; the nudge is expected
        // after opens 1 and 2 only.
        for (int open = 1; open <= 3; open++) {
            openTray();
            assertTrue(home.appTrayLayer.isVisible());
            assertFalse(home.appTrayButton.isShown());
            if (open == 2) {
                controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
            } else {
                home.onBackPressed();
            }
            // Once the closing has played out, the button nudges 2150 ms after the close.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertFalse(home.appTrayLayer.isVisible());
            assertTrue(home.appTrayButton.isShown());
            // Animations started so far are cleared, so only a nudge started in the next 300 ms
            // counts; 2000 + 300 ms passes the 2150 ms mark.
            shadowOf(home.appTrayButton).clearAnimations();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals("nudges after open " + open, open < 3,
                    !shadowOf(home.appTrayButton).getAnimations().isEmpty());
            settle();
        }
    }

    /** The launcher process as it starts with Calculator hidden and a 2 x 2 tray grid. */
    public static class HiddenCalculatorHome extends HomeApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate() so the app reads them as it starts; commit() writes
            // them before returning.
            getSharedPreferences("com.sonyericsson.xhome_preferences", 0).edit()
                    .putString("hiddenActivities", "com.android.calculator2.Calculator")
                    .putInt("numAppTrayRows_int", 2).putInt("numAppTrayCols_int", 2).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = HiddenCalculatorHome.class)
    public void trayListsLaunchableAppsInPanesLeavingHiddenOut() throws Exception {
        startHome();
        openTray();
        List<String> visible = new ArrayList<>(ALPHABETICAL);
        visible.remove("Calculator");
        assertEquals(visible, shown());
        // 11 visible apps at 2 x 2 = 4 per page give 3 pages: 4, 4 and 3.
        assertEquals(3, pane().getPaneCount());
        assertEquals(4, home.appTrayLayer.appList.pages.getPageItemCount(0));
        // A swipe to the next page is read out by a screen reader.
        HomeStart.screenReaderOn(home);
        // From x 260 to x 40 in 22 px steps (260 - 22 * 10 = 40), a leftward swipe to the next
        // page.
        touch(MotionEvent.ACTION_DOWN, new int[] {260, 200});
        for (int step = 1; step <= 10; step++) {
            touch(MotionEvent.ACTION_MOVE, new int[] {260 - 22 * step, 200});
            frame();
        }
        touch(MotionEvent.ACTION_UP, new int[] {40, 200});
        settle();
        assertEquals(1, pane().getCurrentIndex());
        // Index 1 is zero-based, so the one scroll event reads page 2 of 3.
        assertEquals(Arrays.asList("Applications page 2 of 3"), HomeStart.scrollsRead(home));
    }

    @Test
    public void tappedAppLaunchesAndItsLaunchIsStored() throws Exception {
        startHome();
        openTray();
        tap("Music");
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity"),
                started.getComponent());
        // The count comes from the stored root, not from memory, so it shows the launch was
        // written through Storage.
        assertEquals(1, storedLaunchCount("com.android.music"));
    }

    @Test
    public void menuSortOrdersFollowRecordedStatistics() throws Exception {
        startHome();
        openTray();
        assertEquals(ALPHABETICAL, shown());
        // Music twice and Clock once, so most-used puts Music first and Clock second.
        tap("Music");
        tap("Music");
        tap("Clock");
        menu(R.id.sort_option_most_used);
        assertEquals(Arrays.asList("Music", "Clock"), shown().subList(0, 2));
        // An app installed a minute after the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        installApp("com.example.notes", "com.example.notes.Notes", "Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        menu(R.id.sort_option_recently_installed);
        assertEquals("Notes", shown().get(0));
        menu(R.id.sort_option_free);
        // The free order is the tray's own list order, the same one getApps() returns.
        assertEquals(HomeStart.labels(home, (PagedList) home.appTrayLayer.getApps()), shown());
        menu(R.id.sort_option_alphabetical);
        List<String> withNotes = new ArrayList<>(ALPHABETICAL);
        // Notes sorts between Music (index 9) and Phone, so it takes index 10.
        withNotes.add(10, "Notes");
        assertEquals(withNotes, shown());
    }

    @Test
    public void ownOrderDragIsKept() throws Exception {
        startHome();
        openTray();
        menu(R.id.sort_option_free);
        menu(R.id.edit_menu_item);
        List<String> order = new ArrayList<>(shown());
        // The expected result: Settings dropped on Email's icon takes Email's slot, and Email and
        // the apps after it shift one place on.
        order.remove("Settings");
        order.add(order.indexOf("Email"), "Settings");
        drag("Settings", center(icon("Email")));
        menu(R.id.edit_menu_item);
        assertEquals(order, shown());
        // The same order must come back from the "apptray" root, so the edit is stored as well as
        // shown.
        assertEquals(order, HomeStart.labels(home, (PagedList) NodeManager.toObject(PagedList.class,
                readRoot("apptray").getChild(PagedList.class))));
    }

    @Test
    public void editModeTapAsksToUninstall() throws Exception {
        startHome();
        openTray();
        menu(R.id.edit_menu_item);
        assertTrue(home.appTrayLayer.isEditing());
        tap("Music");
        Intent started = shadowOf(home).getNextStartedActivity();
        // In edit mode a tap asks the system to uninstall the package instead of launching it.
        assertEquals(Intent.ACTION_DELETE, started.getAction());
        assertEquals(Uri.parse("package:com.android.music"), started.getData());
    }

    @Test
    public void editModeWithoutUninstallableAppsToasts() throws Exception {
        // Every app a system app.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (PackageInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getInstalledPackages(0)) {
            // Changes the shadow's own package info in place, for every package installed so far,
            // including the platform package.
            pm.getInternalMutablePackageInfo(info.packageName).applicationInfo.flags |=
                    ApplicationInfo.FLAG_SYSTEM;
        }
        startHome();
        openTray();
        menu(R.id.edit_menu_item);
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.home_no_uninstallable_apps_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appDraggedOutOfTrayLandsOnDesktop() throws Exception {
        startHome();
        openTray();
        // Leaving the tray with a dragged icon closes it, and the drop lands on the desktop pane
        // shown, pane 2.
        drag("Music", new int[] {160, 300});
        assertFalse(home.appTrayLayer.isVisible());
        assertTrue(HomeStart.desktopItems(home).contains("pane 2: Music"));
    }

    /** Installs a launchable app as the system would, its install time now. */
    private static ActivityInfo installApp(String pkg, String cls, String label) {
        // Unlike HomeStart.installApp, this sets a first-install time and returns the
        // ActivityInfo, so a test can change the label later; it makes no apk file.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(pkg, cls);
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.applicationInfo.nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        pm.getInternalMutablePackageInfo(pkg).firstInstallTime = System.currentTimeMillis();
        return info;
    }

    /** The system's broadcast for a package change. */
    private static void packageBroadcast(String action, String pkg) throws InterruptedException {
        // The data URI is "package:" plus the name, as in the system's own package broadcasts;
        // settle() then lets the app's reload finish.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action, Uri.parse("package:" + pkg)));
        settle();
    }

    @Test
    public void packageInstalledChangedOrRemovedWhileRunning() throws Exception {
        startHome();
        ActivityInfo notes = installApp("com.example.notes", "com.example.notes.Notes", "Notes");
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
        assertTrue(shown().contains("Notes"));
        // The label changes on the shadow's ActivityInfo in place; only the CHANGED broadcast
        // makes the tray read it again.
        notes.nonLocalizedLabel = "Notebook";
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "com.example.notes");
        assertTrue(shown().contains("Notebook"));
        assertFalse(shown().contains("Notes"));
        openTray();
        drag("Notebook", new int[] {160, 300});
        assertTrue(HomeStart.desktopItems(home).contains("pane 2: Notebook"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removePackage("com.example.notes");
        // One REMOVED broadcast must take the app out of both the tray and the desktop.
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");
        assertFalse(shown().contains("Notebook"));
        assertFalse(HomeStart.desktopItems(home).contains("pane 2: Notebook"));
    }
}
