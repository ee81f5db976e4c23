/*
 * Writes a Root of Nodes through Storage and reads it back through the asynchronous read callback,
 * and checks that a name never written reads back as null. readRoot is shared with
 * DesktopRootStorageTest as the way these tests wait for a read to complete.
 */
package com.sonyericsson.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the storage needs no app start.
@Config(application = Application.class)
public class StorageTest {

    /** Reads a root the way the app does and waits for the callback on the main looper. */
    static Root readRoot(Context context, String name) throws InterruptedException {
        // One-element arrays let the anonymous callback hand values out. The called flag tells a
        // callback that delivered null apart from one that has not run yet.
        final Root[] result = new Root[1];
        final boolean[] called = new boolean[1];
        Storage.readRoot(context, name, new Storage.OnReadCompletedCallback() {
            @Override
            public void onRootRead(Root root) {
                result[0] = root;
                called[0] = true;
            }
        });
        // Polls at most 500 times, 10 ms apart (about five seconds), idling the main looper each
        // round so a callback posted there can run.
        for (int i = 0; i < 500 && !called[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("read callback ran", called[0]);
        return result[0];
    }

    @Test
    public void writtenRootOfNodesReadsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Root root = new Root("statistics");
        root.putInt("version", 1);
        Node child = new Node();
        // 1234567890123 exceeds the int range, so this checks that the full long value survives.
        child.putLong("install_time", 1234567890123L);
        child.putString("package", "com.example.mail");
        root.addChild(String.class, child);
        // A child with no class and no node still counts, giving two children; the second is null
        // in both class and node.
        root.addChild(null, null);
        Storage.writeRoot(context, root);

        Root read = readRoot(context, "statistics");

        assertEquals("statistics", read.getName());
        assertEquals(1, read.getInt("version", -1));
        assertEquals(2, read.getChildCount());
        Node readChild = read.getChild(String.class);
        assertEquals(1234567890123L, readChild.getLong("install_time", 0L));
        assertEquals("com.example.mail", readChild.getString("package", null));
        assertEquals(String.class, read.getChildClass(0));
        assertNull(read.getChildClass(1));
        assertNull(read.getChildAt(1));
    }

    @Test
    public void rootNeverWrittenReadsAsNull() throws Exception {
        assertNull(readRoot(RuntimeEnvironment.getApplication(), "apptray"));
    }
}
