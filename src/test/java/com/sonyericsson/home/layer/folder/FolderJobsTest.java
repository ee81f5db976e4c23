/*
 * Drives folders end to end: HomeActivity is started through HomeStart, and folders are made by
 * dragging Contacts onto another icon and naming them, then opened, filled, emptied, renamed and
 * deleted by touches on the window. The FolderController is read by reflection, and its
 * infoSource, an InfoGroupManager, tells what a folder holds. Storage reads back the stage,
 * desktop and infogroups roots to check what persists. Start waits for layout and one frame before
 * any touch, so window coordinates hit the laid-out views.
 */
package com.sonyericsson.home.layer.folder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sonyericsson.home.HomeActivity;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.iconcache.IconCache;
import com.sonyericsson.home.layer.InfoGroupManager;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.xhome.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The folder jobs, from the start through HomeActivity, driven by touches on the window. A folder
 * is made as the app makes one: Contacts (desktop 40,40) dropped onto Messaging (stage slot 1,
 * 96,420) or onto Email (desktop 120,40), then named in the dialog. An open folder of the stage
 * shows its items in a row at y 251-347, 80 px each from x 12; one of the desktop at y 110-206.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderJobsTest {

    private HomeActivity home;
    private FolderController folders;
    private InfoGroupManager groups;

    @Before
    public void start() throws Exception {
        HomeStart.installApps();
        home = (HomeActivity) HomeStart.startHome().get();
        // The folder layer field is read by reflection rather than accessed directly.
        folders = ReflectionHelpers.getField(home, "folderLayer");
        groups = folders.infoSource;
        // Touch coordinates only make sense once layout has placed the views.
        HomeStart.awaitLayout(home);
        HomeStart.frames(home, 1);
    }

    // ---- touches on the window, with drawn frames between moves as on a display ----

    private void touch(int action, int x, int y) {
        // Every gesture here uses one finger, so the down time HomeStart.touch returns is not
        // kept.
        HomeStart.touch(home, action, x, y);
    }

    private void tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        HomeStart.frames(home, 1);
        touch(MotionEvent.ACTION_UP, x, y);
        HomeStart.idle();
        // Thirty frames let the folder open or close before the next step.
        HomeStart.frames(home, 30);
    }

    /** Presses past the long-press time, drags through the given points, rests and lets go. */
    private void longPressDrag(int... xy) throws Exception {
        touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Arguments are x,y pairs: the first is the press, each following pair one leg of 10 moves
        // with 2 frames each; (52,290,300,290,200,200) makes two legs, and a single pair rests and
        // lifts where it pressed.
        for (int p = 2; p < xy.length; p += 2) {
            for (int i = 1; i <= 10; i++) {
                // Integer steps along the leg; from x 52 to 300, step 1 is 52 + 248*1/10 = 76.
                touch(MotionEvent.ACTION_MOVE, xy[p - 2] + (xy[p] - xy[p - 2]) * i / 10,
                        xy[p - 1] + (xy[p + 1] - xy[p - 1]) * i / 10);
                HomeStart.frames(home, 2);
            }
        }
        int x = xy[xy.length - 2];
        int y = xy[xy.length - 1];
        touch(MotionEvent.ACTION_MOVE, x, y);
        // Twenty frames at the end point let the drop target react to the hovering item before the
        // finger lifts.
        HomeStart.frames(home, 20);
        touch(MotionEvent.ACTION_UP, x, y);
        HomeStart.idle();
    }

    private AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Fails here when no dialog is showing, instead of later on a stale one.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private void name(String name) throws Exception {
        AlertDialog dialog = dialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeStart.idle();
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Drops Contacts onto Messaging on the stage and names the new folder. */
    private InfoGroup stageFolder(String name) throws Exception {
        longPressDrag(40, 40, 96, 420);
        name(name);
        // Slot 1 of the stage held Messaging, the drop target, and now holds the new folder.
        return (InfoGroup) home.stageLayer.items.getItemList().get(1);
    }

    /** The items of a folder as labels. */
    private List<String> contents(InfoGroup group) {
        List<Info> infos = new ArrayList<>();
        // Items in group order, as the InfoGroupManager gives them.
        for (int i = 0; i < groups.getInfoCount(group); i++) {
            infos.add(groups.getInfo(group, i));
        }
        return HomeStart.labels(home, infos);
    }

    /** The labels an open folder shows. */
    private List<String> shownInFolder() {
        List<View> items = new ArrayList<>();
        // The open folder's item views, sorted by top and then left so the labels read row by row.
        ViewGroup pane = (ViewGroup) home.findViewById(R.id.content);
        for (int i = 0; i < pane.getChildCount(); i++) {
            items.add(pane.getChildAt(i));
        }
        items.sort((a, b) -> a.getTop() != b.getTop() ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft());
        List<String> labels = new ArrayList<>();
        for (View item : items) {
            labels.add(((TextView) item.findViewById(R.id.icon_label)).getText().toString());
        }
        return labels;
    }

    /** A root as stored, read through Storage as the app reads it in a new process. */
    private static Object stored(String name, Class<?> cls) throws Exception {
        final Root[] read = new Root[1];
        Storage.readRoot(RuntimeEnvironment.getApplication(), name, root -> read[0] = root);
        HomeStart.idle();
        // Only one idle runs after the read; if the callback has not come by then, read[0] is null
        // and this line fails.
        return NodeManager.toObject(cls, read[0].getChild(cls));
    }

    // ---- jobs ----

    @Test
    public void tappedFolderOpensWithItemsAndLaunchesOne() throws Exception {
        InfoGroup folder = stageFolder("Work");
        tap(96, 420);
        assertTrue(folders.isOpen());
        assertSame(folder, folders.getGroup());
        // The bubble's arrow points at the folder's icon on the stage.
        Rect icon = new Rect();
        home.stageLayer.getIconRect(folder.getId(), icon);
        FolderView bubble = (FolderView) home.findViewById(R.id.folder_view);
        int[] at = new int[2];
        bubble.getLocationInWindow(at);
        // The arrow's x is relative to the bubble, so the bubble's window x is added to compare it
        // with the icon rect.
        int tip = at[0] + (int) bubble.getArrowX();
        assertTrue(icon + " / " + tip, icon.left <= tip && tip <= icon.right);
        // The drop target comes first, the dropped item second.
        assertEquals(Arrays.asList("Messaging", "Contacts"), shownInFolder());
        // In the row at y 251-347, items are 80 px wide from x 12, so the second spans 92-172 and
        // x 132 is its centre.
        tap(132, 300);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.getSelector().hasCategory(Intent.CATEGORY_APP_CONTACTS));
    }

    @Test
    public void itemDraggedOutOfAndIntoFolderIsMovedAndStored() throws Exception {
        InfoGroup folder = stageFolder("Work");
        tap(96, 420);
        // Messaging out of the open folder: along its row, past its right edge, down onto the
        // desktop's cell (2,2).
        longPressDrag(52, 290, 300, 290, 200, 200);
        // The tap lands outside the bubble and closes the folder.
        tap(300, 150);  // outside the folder: it closes
        // Settings from the desktop onto the folder on the stage.
        longPressDrag(280, 40, 96, 420);
        assertEquals(Arrays.asList("Contacts", "Settings"), contents(folder));
        // Contacts is no longer on the desktop and Messaging now sits there.
        assertEquals(Arrays.asList("pane 2: Email", "pane 2: Gallery", "pane 2: Messaging"),
                HomeStart.desktopItems(home));
        // The infogroups root maps each folder's uuid string to the list of its items.
        HashMap storedGroups = (HashMap) stored("infogroups", HashMap.class);
        assertEquals(Arrays.asList("Contacts", "Settings"), HomeStart.labels(home,
                (LinkedList) storedGroups.get(folder.getUuid().toString())));
        List<String> desktop = new ArrayList<>();
        for (Object item : (ArrayList) stored("desktop", ArrayList.class)) {
            desktop.add(HomeStart.label(home, ((DesktopItem) item).getInfo()));
        }
        assertEquals(Arrays.asList("Email", "Gallery", "Messaging"), desktop);
    }

    @Test
    public void renamedFolderKeepsItsNewName() throws Exception {
        InfoGroup folder = stageFolder("Work");
        tap(96, 420);
        // The title sits above the item row, which starts at y 251.
        tap(132, 223);  // the folder's title
        assertEquals("Work", find(dialog().getWindow().getDecorView(), EditText.class).getText().toString());
        name("Games");
        // Frames let the shown title pick up the new name.
        HomeStart.frames(home, 30);
        assertEquals("Games", folder.getName());
        assertEquals("Games", ((TextView) home.findViewById(R.id.folder_title)).getText().toString());
        // Slot 1 of the stored stage is the folder, so the new name has been persisted too.
        assertEquals("Games", ((InfoGroup) ((ArrayList) stored("stage", ArrayList.class)).get(1)).getName());
    }

    @Test
    public void deletingNonEmptyFolderAsksFirst() throws Exception {
        InfoGroup folder = stageFolder("Work");
        longPressDrag(96, 420, 160, 420);  // onto the trashcan
        AlertDialog ask = dialog();
        assertEquals(home.getString(R.string.home_folder_confirm_delete_txt),
                shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeStart.frames(home, 60);
        HomeStart.idle();
        // The stage falls back to its three other items once slot 1 is cleared.
        assertEquals(Arrays.asList("Phone", "Browser", "Camera"),
                HomeStart.labels(home, home.stageLayer.items.getItems()));
        assertEquals(0, groups.getInfoCount(folder));
        // The stored stage keeps slot 1 as null, and the group has no entry left under its uuid.
        assertEquals(Arrays.asList(null, null), Arrays.asList(
                ((ArrayList) stored("stage", ArrayList.class)).get(1),
                ((HashMap) stored("infogroups", HashMap.class)).get(folder.getUuid().toString())));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void folderIconShowsMiniIconsOfItsFirstItems() throws Exception {
        InfoGroup folder = stageFolder("Work");
        IconCache cache = folders.iconCache;
        // Idles, up to 50 times, until the folder has a cache entry and no icon load is still
        // running, so the icon is composed from loaded mini icons.
        for (int i = 0; i < 50 && (cache.getEntry(folder) == null
                || !((Map) ReflectionHelpers.getField(cache, "loadingTasks")).isEmpty()); i++) {
            HomeStart.idle();
        }
        Bitmap icon = IconCache.toBitmap(cache.getEntry(folder).icon);
        int w = ReflectionHelpers.getField(cache, "miniIconWidth");
        int h = ReflectionHelpers.getField(cache, "miniIconHeight");
        int top = ReflectionHelpers.getField(cache, "folderPadding");
        Bitmap empty = ReflectionHelpers.getField(cache, "emptyBitmap");
        // What an empty slot looks like: the empty-slot image over the plain folder image.
        Bitmap plain = ((Bitmap) ReflectionHelpers.getField(cache, "folderBitmap")).copy(Bitmap.Config.ARGB_8888, true);
        // The 2x2 grid of mini icons with a 2 px gap is centred across the icon; an icon 100 px
        // wide with 30 px minis gives (100 - 60 - 2) / 2 = 19.
        int left = (icon.getWidth() - w * 2 - 2) / 2;
        int emptyLeft = (icon.getWidth() - empty.getWidth() * 2 - 2) / 2;
        // Slots 0 and 1 (top row) show Messaging and Contacts; slots 2 and 3 are empty.
        for (int i = 0; i < 4; i++) {
            // Slot i lies in row i / 2 and column i % 2; y is the centre of that slot's row.
            int y = top + (i / 2) * (h + 2) + h / 2;
            int expected;
            int x;
            if (i < 2) {
                // The item's own icon, scaled to mini size, gives the colour expected at the
                // slot's centre.
                Bitmap mini = Bitmap.createScaledBitmap(
                        IconCache.toBitmap(cache.getEntry(groups.getInfo(folder, i)).icon), w, h, true);
                expected = mini.getPixel(w / 2, h / 2);
                x = left + (i % 2) * (w + 2) + w / 2;
            } else {
                int emptyX = emptyLeft + (i % 2) * (w + 2);
                // Empty slots are drawn onto the copied folder image the same way, and the pixel
                // read back from it is the expected one.
                new Canvas(plain).drawBitmap(empty, emptyX, y - h / 2, null);
                x = emptyX + empty.getWidth() / 2;
                expected = plain.getPixel(x, y);
            }
            // Colours are compared in hex so a failure shows which slot differs and how.
            assertEquals("slot " + i, Integer.toHexString(expected), Integer.toHexString(icon.getPixel(x, y)));
        }
    }
}
