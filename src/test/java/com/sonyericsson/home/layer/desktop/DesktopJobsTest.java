/*
 * Tests the desktop jobs through HomeActivity under Robolectric, driven by synthetic touches on
 * the window with a frame drawn between moves. Before each test the widget host shadow is reset,
 * the apps are installed and the home activity is started; long presses pick items up, dragTo and
 * drop move and release them, and picker results, dialogs and the back key drive the rest. where()
 * renders each desktop item as "pane P (col,row) WxH: label"; shown() applies it to the model's
 * committed items, stored() to the "desktop" root read back through Storage, so each check can
 * prove a change is both displayed and saved. A wallpaper shadow records the last offset given.
 */
package com.sonyericsson.home.layer.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.widget.PhoneAppWidgetHost;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.xhome.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The desktop jobs, from the start through HomeActivity, driven by touches on the window. The
 * default desktop shows pane 2 of 5; its row 0 holds Contacts, Email, Gallery and Settings in a
 * 4x4 grid of 80 px cells, and the trashcan shows at the bottom (around 160,420) during a drag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DesktopJobsTest.RecordingWallpaperManager.class, PhoneAppWidgetHost.class})
public class DesktopJobsTest {

    /** The phone's wallpaper service, remembering the last offset the home screen gave it. */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager extends ShadowWallpaperManager {
        /**
         * Static, so the shadow instance and the tests share it; -1 stands until the home screen
         * first sets an offset, and nothing resets it between tests.
         */
        static float xOffset = -1;

        @Implementation
        protected void setWallpaperOffsets(IBinder token, float x, float y) {
            // Only the horizontal offset is kept; y is dropped.
            xOffset = x;
        }
    }

    // The host id under which PhoneAppWidgetHost.ids lists the app's bound widgets.
    private static final int HOST_ID = 171808569;
    private static final String CLOCK = "com.example.clock";

    // Kept to send the running activity a new HOME intent.
    private ActivityController<? extends Activity> started;
    private HomeActivity home;
    private DesktopController desktop;

    @Before
    public void start() throws Exception {
        // Reset first, so widget ids bound in an earlier test are not listed in this one.
        PhoneAppWidgetHost.reset();
        HomeStart.installApps();
        started = HomeStart.startHome();
        home = (HomeActivity) started.get();
        desktop = home.desktopLayer;
    }

    // ---- touches on the window, with a drawn frame between moves as on a display ----

    private long downTime;

    private void touch(int action, int x, int y) {
        // Keeps the press time of the shared helper, so the two-finger events of touch2 belong to
        // the same gesture.
        downTime = HomeStart.touch(home, action, x, y);
    }

    /** Two fingers at (x, y0) and (x, y1). */
    private void touch2(int action, int x, int y0, int y1) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(),
                new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(),
                new MotionEvent.PointerCoords()};
        coords[0].x = x;
        coords[0].y = y0;
        coords[1].x = x;
        coords[1].y = y1;
        // Two pointers, then meta and button state 0, x and y precision 1, and device id, edge
        // flags, source and flags all 0.
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 2, props,
                coords, 0, 0, 1, 1, 0, 0, 0, 0);
        home.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private void frame() {
        HomeStart.frames(home, 1);
    }

    private void moveTo(int x0, int y0, int x1, int y1) {
        // Ten equal steps with integer division; step 10 lands exactly on (x1, y1), and each frame
        // lets the dragged view follow.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            frame();
        }
    }

    private void tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // One frame between press and lift, with no time passing, so it stays a tap.
        frame();
        touch(MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private void longPress(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // 700 ms passes the long-press timeout; lifting at the same spot makes it a long press
        // without a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        touch(MotionEvent.ACTION_UP, x, y);
        settle();
    }

    // The finger's place, carried from pickUp through dragTo to drop.
    private int lastX;
    private int lastY;

    /** Presses past the long-press time, which picks the item up. */
    private void pickUp(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        frame();
        lastX = x;
        lastY = y;
    }

    /** Moves the finger to (x, y) and rests there for the given number of frames. */
    private void dragTo(int x, int y, int rest) {
        moveTo(lastX, lastY, x, y);
        // Each resting frame repeats the move at the same spot and lets 16 ms pass, so 30 rests
        // give about half a second for a hover to take effect.
        for (int i = 0; i < rest; i++) {
            touch(MotionEvent.ACTION_MOVE, x, y);
            frame();
        }
        lastX = x;
        lastY = y;
    }

    private void drop() throws Exception {
        touch(MotionEvent.ACTION_UP, lastX, lastY);
        settle();
    }

    private void longPressDrag(int x0, int y0, int x1, int y1) throws Exception {
        pickUp(x0, y0);
        dragTo(x1, y1, 30);
        drop();
    }

    /**
     * Lets n frames of 16 ms pass, running what is due in each. A spring that re-posts itself at
     * once needs time to pass between its steps, as on a phone; idling at a frozen clock never ends.
     */
    private static void frames(int n) {
        for (int i = 0; i < n; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            // Runs at most 20 due tasks per frame, so a task that re-posts itself for the same
            // moment cannot hold one frame forever; 120 frames cover 1.92 s.
            for (int k = 0; k < 20 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()
                    .toMillis() <= SystemClock.uptimeMillis(); k++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }

    private static void settle() throws InterruptedException {
        HomeStart.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        HomeStart.idle();
    }

    // ---- what the desktop holds, shown and stored, as "pane P (col,row) WxH: label" ----

    private String where(DesktopItem item) {
        DesktopRect r = item.getRect();
        Info info = item.getInfo();
        // Widgets show their id, folders their title, and other items their label, e.g. "pane 2
        // (1,0) 1x1: Email".
        String label = info instanceof WidgetInfo ? "widget " + ((WidgetInfo) info).getAppWidgetId()
                : info instanceof InfoGroup ? "folder " + info.getTitle() : HomeStart.label(home, info);
        return "pane " + r.pane + " (" + r.column + "," + r.row + ") " + r.columnSpan + "x"
                + r.rowSpan + ": " + label;
    }

    private List<String> shown() {
        List<String> items = new ArrayList<>();
        for (Object o : desktop.desktopModel.getCommittedItems()) {
            items.add(where((DesktopItem) o));
        }
        return items;
    }

    /** The "desktop" root, read through Storage as the app reads it in a new process. */
    private List<String> stored() throws Exception {
        final Root[] read = new Root[1];
        // The callback arrives through the main looper, so up to 200 idle rounds pass while
        // read[0] is still null.
        Storage.readRoot(RuntimeEnvironment.getApplication(), "desktop", root -> read[0] = root);
        for (int i = 0; i < 200 && read[0] == null; i++) {
            HomeStart.idle();
        }
        List<String> items = new ArrayList<>();
        for (Object o : (ArrayList<?>) NodeManager.toObject(ArrayList.class,
                read[0].getChild(ArrayList.class))) {
            items.add(where((DesktopItem) o));
        }
        return items;
    }

    // Depth-first, the view itself first; the first match wins and null means none.
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Add to home (the desktop's add button), then the picker's answer. */
    private void addToHome(int type, String pkg, String cls) throws Exception {
        home.findViewById(R.id.desktop_add_button).performClick();
        // The add button starts the picker for a result; the test answers it as the picker would.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("com.velnenor.home.homeadd.PICKED_TYPE", type)
                .putExtra("com.velnenor.home.homeadd.PACKAGE_NAME", pkg)
                .putExtra("com.velnenor.home.homeadd.CLASS_NAME", cls));
        settle();
    }

    /** A 2x2 clock widget that resizes both ways, installed and added to home (lands at 0,1). */
    private int addClockWidget() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = CLOCK;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = CLOCK;
        app.applicationInfo.sourceDir = new File("target/apps/" + CLOCK + ".apk").getAbsolutePath();
        // The package needs its own entry before the widget provider can name it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(CLOCK, CLOCK + ".ClockWidget");
        info.minWidth = 110;
        info.minHeight = 110;
        info.resizeMode = AppWidgetProviderInfo.RESIZE_BOTH;
        AppWidgetManager widgets = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(widgets).addInstalledProvider(info);
        // Binding is allowed up front, so adding the widget needs no permission step.
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        addToHome(1, CLOCK, CLOCK + ".ClockWidget");
        // The first id the host holds; the reset in start() makes it this widget's.
        return PhoneAppWidgetHost.ids(HOST_ID).get(0);
    }

    /** Drops Contacts (0,0) onto Email (1,0) and names the new folder. */
    private void makeFolder(String name) throws Exception {
        // Cells are 80 px, so (40,40) is the centre of cell (0,0) and (120,40) of cell (1,0).
        longPressDrag(40, 40, 120, 40);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private InfoGroup folder() {
        // The first InfoGroup among the model's infos, or null when there is none.
        for (Object info : desktop.desktopModel.getInfos()) {
            if (info instanceof InfoGroup) {
                return (InfoGroup) info;
            }
        }
        return null;
    }

    // ---- jobs ----

    @Test
    public void swipeMovesPaneIndicatorAndWallpaper() throws Exception {
        assertEquals(2, desktop.getCurrentPane());
        HomeStart.screenReaderOn(home);
        // Swipe left from x 260 to x 40, from pane 2 to pane 3, both zero-based.
        touch(MotionEvent.ACTION_DOWN, 260, 200);
        moveTo(260, 200, 40, 200);
        touch(MotionEvent.ACTION_UP, 40, 200);
        settle();
        assertEquals(3, desktop.getCurrentPane());
        assertEquals(3f, (Float) ReflectionHelpers.getField(desktop.paneIndicator, "position"), 0.01f);
        // Five panes give offsets in steps of 1/(5 - 1): pane 3 gives 3 / 4 = 0.75.
        assertEquals(0.75f, RecordingWallpaperManager.xOffset, 0.01f);
        // Pane 3 read out one-based: 4 of 5.
        assertEquals(Arrays.asList("Home screen 4 of 5"), HomeStart.scrollsRead(home));
    }

    @Test
    public void tapOpensAppOrNotFoundToast() throws Exception {
        tap(40, 40);
        Intent started = shadowOf(home).getNextStartedActivity();
        // The Contacts shortcut starts its intent with a selector that names the contacts
        // category.
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_APP_CONTACTS));
        // Contacts is removed without telling the home screen: its shortcut no longer resolves.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removePackage("com.android.contacts");
        tap(40, 40);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.home_error_activity_not_found_txt),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragMovesItemToNextPaneAndLayoutIsStored() throws Exception {
        // Contacts at (0,0) is picked up.
        pickUp(40, 40);
        // Resting at the right edge switches to the next pane; the finger then leaves the edge
        // and puts the item on cell (2,2).
        dragTo(312, 200, 0);
        // Rests one frame at a time, up to 100, until the pane switches; a switch that never comes
        // leaves pane 2 and fails the assert below.
        for (int i = 0; i < 100 && desktop.getCurrentPane() == 2; i++) {
            dragTo(312, 200, 1);
        }
        // 200 / 80 = 2 in each direction gives cell (2,2).
        dragTo(200, 200, 30);
        drop();
        assertEquals(3, desktop.getCurrentPane());
        List<String> expected = Arrays.asList("pane 2 (1,0) 1x1: Email", "pane 2 (2,0) 1x1: Gallery",
                "pane 2 (3,0) 1x1: Settings", "pane 3 (2,2) 1x1: Contacts");
        assertEquals(expected, shown());
        assertEquals(expected, stored());
    }

    @Test
    public void dropOnItemCreatesFolderThatOpens() throws Exception {
        makeFolder("Work");
        // The folder takes Email's cell (1,0) and comes last in the committed list.
        List<String> expected = Arrays.asList("pane 2 (2,0) 1x1: Gallery",
                "pane 2 (3,0) 1x1: Settings", "pane 2 (1,0) 1x1: folder Work");
        assertEquals(expected, shown());
        assertEquals(expected, stored());
        InfoGroup folder = folder();
        // The item dropped on comes first, then the dropped one.
        assertEquals(Arrays.asList("Email", "Contacts"), HomeStart.labels(home,
                Arrays.asList(desktop.layerManager.getInfo(folder, 0), desktop.layerManager.getInfo(folder, 1))));
        // Tapping the folder's cell opens it.
        tap(120, 40);
        assertEquals(View.VISIBLE, home.findViewById(R.id.folder_layer).getVisibility());
    }

    @Test
    public void trashcanRemovesWidgetAndAsksForFolder() throws Exception {
        addClockWidget();
        makeFolder("Work");
        // The clock widget at (0,1) is grabbed in its first cell, centre (40,120), and dropped on
        // the trashcan.
        longPressDrag(40, 120, 160, 420);
        // A widget put in the trashcan must have its id freed by the host.
        assertEquals(Collections.emptyList(), PhoneAppWidgetHost.ids(HOST_ID));
        InfoGroup folder = folder();
        // The folder at (1,0) goes to the trashcan; unlike the widget, it needs a yes first.
        longPressDrag(120, 40, 160, 420);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        List<String> expected = Arrays.asList("pane 2 (2,0) 1x1: Gallery", "pane 2 (3,0) 1x1: Settings");
        assertEquals(expected, shown());
        assertEquals(expected, stored());
        // The folder is emptied, not only taken off the desktop.
        assertEquals(0, desktop.layerManager.getInfoCount(folder));
    }

    @Test
    public void widgetResizeFrameAddsARow() throws Exception {
        int id = addClockWidget();
        // Moves the widget from (0,1) to (2,1); letting it go opens the resize frame.
        longPressDrag(40, 120, 200, 120);
        assertTrue(desktop.resizeController.isActive());
        DesktopResizeFrameView frame = find(desktop.paneView, DesktopResizeFrameView.class);
        Rect r = new Rect();
        frame.getHitRect(r);
        // Grabs the frame 2 px inside its bottom edge and drags it 80 px down, one cell, so 2x2
        // becomes 2x3.
        touch(MotionEvent.ACTION_DOWN, r.centerX(), r.bottom - 2);
        moveTo(r.centerX(), r.bottom - 2, r.centerX(), r.bottom + 78);
        touch(MotionEvent.ACTION_UP, r.centerX(), r.bottom + 78);
        settle();
        String widget = "pane 2 (2,1) 2x3: widget " + id;
        assertTrue(shown().contains(widget));
        assertTrue(stored().contains(widget));
    }

    /** Two fingers close from 300 to 180 px apart, then the spring settles. */
    private void pinch() {
        // First finger at y 60, second at y 360: 300 px apart.
        touch(MotionEvent.ACTION_DOWN, 160, 60);
        // The pointer index 1 shifted into the action marks the second finger's press.
        touch2(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 60, 360);
        for (int i = 1; i <= 10; i++) {
            frame();
            // Each step closes 6 px from both sides; after ten, y 120 and 300 are 180 px apart.
            touch2(MotionEvent.ACTION_MOVE, 160, 60 + 6 * i, 360 - 6 * i);
        }
        touch2(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 120, 300);
        touch(MotionEvent.ACTION_UP, 160, 120);
        // 120 frames of 16 ms, about 1.9 s, for the spring to come to rest.
        frames(120);
    }

    @Test
    public void pinchShowsOverviewAndBackOrHomeLeavesIt() throws Exception {
        addClockWidget();
        // The overview redraws on every frame while it listens to the tilt sensor; frames then
        // come only as time passes, as on a display, not all at once.
        ShadowChoreographer.setPaused(true);
        pinch();
        assertTrue(desktop.isTouchActive());
        // Scale 1 in the overview, 0 back on the desktop.
        assertEquals(1f, desktop.getPaneScale(), 0.05f);
        home.onBackPressed();
        frames(120);
        assertFalse(desktop.isTouchActive());
        assertEquals(0f, desktop.getPaneScale(), 0.05f);
        pinch();
        assertTrue(desktop.isTouchActive());
        // A HOME intent to the running activity must leave the overview as back does.
        started.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        frames(120);
        assertFalse(desktop.isTouchActive());
    }

    @Test
    public void fullDesktopShowsToast() throws Exception {
        // The 12 free cells of the shown pane take the 12 apps of the phone.
        try (BufferedReader in = new BufferedReader(new FileReader("stubs/apps.txt"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    String[] f = line.split("\t");
                    // 4 default items plus the 12 apps fill the 16 cells of the 4x4 pane.
                    addToHome(5, f[0], f[1]);
                }
            }
        }
        assertEquals(16, shown().size());
        // Cleared, so the toast checked below can come only from the refused add.
        ShadowToast.reset();
        addToHome(5, "com.android.music", "com.android.music.MusicBrowserActivity");
        // Still 16: the extra add is refused, not put elsewhere.
        assertEquals(16, shown().size());
        assertEquals(home.getString(R.string.home_error_desktop_full_txt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lockedDesktopRefusesDragUntilUnlocked() throws Exception {
        // A long press on the empty cell (2,3) opens the add dialog; its item at position 7 locks
        // the desktop.
        longPress(200, 300);
        Dialog menu = ShadowDialog.getLatestDialog();
        GridView items = (GridView) menu.findViewById(R.id.home_add_dialog_grid_view);
        items.performItemClick(null, 7, 7);
        settle();
        longPressDrag(40, 40, 200, 200);
        // While locked, Contacts stays at (0,0), first in the list.
        assertEquals("pane 2 (0,0) 1x1: Contacts", shown().get(0));
        // A long press on the locked desktop asks to unlock instead.
        longPress(200, 300);
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        longPressDrag(40, 40, 200, 200);
        // Unlocked, Contacts moves to (2,2) and, no longer the oldest, comes after Email, Gallery
        // and Settings at index 3.
        assertEquals("pane 2 (2,2) 1x1: Contacts", shown().get(3));
    }
}
