/*
 * Round-trips the three roots the home screen keeps (desktop items, info groups and the app tray)
 * through NodeManager and Storage across a simulated application restart, and checks that each
 * object reads back equal. writeRoot and readRoot mirror each other: a root holds version 1 and
 * one child keyed by the saved object's class. The read side waits on StorageTest.readRoot for the
 * asynchronous callback before converting that child back. All writes come before the restart and
 * all reads after it.
 */
package com.sonyericsson.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.AdvWidgetInfo;
import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.data.ShortcutInfo;
import com.sonyericsson.home.data.WidgetInfo;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.home.layer.desktop.DesktopRect;
import com.sonyericsson.util.PagedList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DesktopRootStorageTest {

    /**
     * Fills a DesktopRect's fields in the order pane, column, row, column span, row span.
     */
    private static DesktopRect rect(int pane, int column, int row, int columnSpan, int rowSpan) {
        DesktopRect rect = new DesktopRect();
        rect.pane = pane;
        rect.column = column;
        rect.row = row;
        rect.columnSpan = columnSpan;
        rect.rowSpan = rowSpan;
        return rect;
    }

    /** Writes a version-1 root holding one object, as the app's save methods do. */
    private static void writeRoot(Context context, String name, Object object) {
        Root root = new Root(name);
        root.putInt("version", 1);
        // The key is the runtime class (ArrayList, HashMap or PagedList here), so readRoot must be
        // given that same class for getChild to find the child.
        root.addChild(object.getClass(), NodeManager.toNode(object));
        Storage.writeRoot(context, root);
    }

    /** Reads a root back and converts its child, as the app's load tasks do. */
    private static Object readRoot(Context context, String name, Class<?> type) throws Exception {
        Root root = StorageTest.readRoot(context, name);
        assertEquals(1, root.getInt("version", -1));
        return NodeManager.toObject(type, root.getChild(type));
    }

    @Test
    public void desktopRootsReadBackEqualAfterRestart() throws Exception {
        // Unlike StorageTest there is no @Config override, so this is the app's own application
        // object, whose onCreate the restart below runs again.
        Application context = RuntimeEnvironment.getApplication();

        ActivityInfo mail = new ActivityInfo("com.example.mail", "com.example.mail.Inbox");
        ActivityInfo camera = new ActivityInfo("com.example.camera", "com.example.camera.Main");
        Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
        icon.packageName = "com.example.contacts";
        icon.resourceName = "com.example.contacts:drawable/contact";
        ShortcutInfo contact = new ShortcutInfo("Anna",
                Intent.parseUri("content://contacts/people/7#Intent;action=android.intent.action.VIEW;end", 0),
                icon);
        InfoGroup folder = new InfoGroup("Tools");
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("city", "Lund");
        ArrayList<DesktopItem> items = new ArrayList<DesktopItem>();
        // Each rect reads (pane, column, row, column span, row span); for example, the clock
        // widget below covers 4 columns by 2 rows from the top left of pane 0.
        items.add(new DesktopItem(mail, rect(0, 1, 2, 1, 1)));
        items.add(new DesktopItem(contact, rect(1, 0, 0, 1, 1)));
        items.add(new DesktopItem(folder, rect(2, 3, 3, 1, 1)));
        items.add(new DesktopItem(new WidgetInfo(17, "com.example.clock.Provider", "com.example.clock"),
                rect(0, 0, 0, 4, 2)));
        items.add(new DesktopItem(new AdvWidgetInfo("com.example.weather", "com.example.weather.Widget",
                UUID.randomUUID(), settings), rect(3, 0, 1, 2, 2)));
        HashMap<String, LinkedList<Info>> groups = new HashMap<String, LinkedList<Info>>();
        // The group is keyed by the folder's UUID string. It holds camera, which is not on the
        // desktop, and contact, which is also a desktop item.
        groups.put(folder.getUuid().toString(), new LinkedList<Info>(java.util.Arrays.asList(camera, contact)));
        // Page size is 4; the null added to page 0 is kept as a gap, so that page holds 3 slots.
        PagedList apps = new PagedList(4);
        apps.addPage();
        apps.addToPage(0, mail);
        apps.addToPage(0, null);
        apps.addToPage(0, camera);
        apps.addPage();
        // A copy of mail, which must read back equal to mail.
        apps.addToPage(1, new ActivityInfo(mail));

        writeRoot(context, "desktop", items);
        writeRoot(context, "infogroups", groups);
        writeRoot(context, "apptray", apps);
        // A restart: HomeApplication registers its factories anew.
        context.onTerminate();
        context.onCreate();

        ArrayList readItems = (ArrayList) readRoot(context, "desktop", ArrayList.class);
        assertEquals(items.size(), readItems.size());
        for (int i = 0; i < items.size(); i++) {
            DesktopItem item = (DesktopItem) readItems.get(i);
            // Items are compared by position, so the list order must survive the round trip.
            assertEquals(items.get(i).getInfo(), item.getInfo());
            assertEquals(items.get(i).getRect(), item.getRect());
        }
        assertEquals("Tools", ((InfoGroup) ((DesktopItem) readItems.get(2)).getInfo()).getName());
        assertEquals(settings,
                ((AdvWidgetInfo) ((DesktopItem) readItems.get(4)).getInfo()).getCustomSettings());
        ShortcutInfo readContact = (ShortcutInfo) ((DesktopItem) readItems.get(1)).getInfo();
        assertEquals(icon.resourceName, readContact.getIconResource().resourceName);

        HashMap readGroups = (HashMap) readRoot(context, "infogroups", HashMap.class);
        assertEquals(groups, readGroups);
        // The concrete list class survives too: a LinkedList goes in and a LinkedList comes back
        // out.
        assertTrue(readGroups.get(folder.getUuid().toString()) instanceof LinkedList);

        PagedList readApps = (PagedList) readRoot(context, "apptray", PagedList.class);
        assertEquals(4, readApps.getPageSize());
        assertEquals(2, readApps.getPageCount());
        assertEquals(3, readApps.getPageItemCount(0));
        assertEquals(mail, readApps.get(0, 0));
        assertNull(readApps.get(0, 1));
        assertEquals(camera, readApps.get(0, 2));
        assertEquals(mail, readApps.get(1, 0));
    }
}
