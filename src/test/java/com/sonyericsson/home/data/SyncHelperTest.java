/*
 * Checks SyncHelper's reconciliation of a stored list of launcher items against a PackageRegistry
 * loaded from a stubbed package manager. Two launcher activities are registered, and the test
 * waits for the registry to report ready. A list then goes through syncAll: it holds one
 * still-installed activity, a null, an uninstalled activity and a shortcut into an installed
 * package. The same list then goes through removePackage for the mail package. A Recorder captures
 * every add and remove callback in call order, so both the content and the order of the callbacks
 * can be asserted.
 */
package com.sonyericsson.home.data;

// Pending: goes to src/test/java/com/sonyericsson/home/data/ once SyncHelper compiles
// (it needs home/iconcache/PackageRegistry, which needs com.quadania.preferences.HomeScreenSettings).

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.sonyericsson.home.iconcache.PackageRegistry;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// A plain Application: the registry under test is built below.
@Config(application = Application.class)
public class SyncHelperTest {

    /**
     * Records callbacks in arrival order. Each method returns what ArrayList.add returns, which is
     * always true.
     */
    private static final class Recorder implements SyncHelper.Syncable {
        final ArrayList<Info> added = new ArrayList<Info>();
        final ArrayList<Info> removed = new ArrayList<Info>();

        @Override
        public boolean onInfoAdded(Info info) {
            return added.add(info);
        }

        @Override
        public boolean onInfoRemoved(Info info) {
            return removed.add(info);
        }
    }

    /**
     * Builds the minimal ResolveInfo for a launcher query result, with the package name set on
     * both the activity and its ApplicationInfo.
     */
    private static ResolveInfo launcherActivity(String packageName, String className) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new android.content.pm.ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = className;
        resolveInfo.activityInfo.applicationInfo = new ApplicationInfo();
        resolveInfo.activityInfo.applicationInfo.packageName = packageName;
        return resolveInfo;
    }

    @Test
    public void syncAddsNewActivitiesRemovesGoneOnesAndKeepsInstalledOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Both activities are registered for this MAIN/LAUNCHER intent, the query that lists
        // launchable apps.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher,
                launcherActivity("com.example.mail", "com.example.mail.Inbox"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher,
                launcherActivity("com.example.camera", "com.example.camera.Main"));
        PackageRegistry registry = new PackageRegistry(context);
        // A one-element array lets the anonymous Runnable set a flag that the test method can read
        // afterwards.
        final boolean[] ready = new boolean[1];
        registry.runWhenReady(new Runnable() {
            @Override
            public void run() {
                ready[0] = true;
            }
        });
        // Polls at most 500 times, 10 ms apart (about five seconds), idling the main looper each
        // round so that a ready callback posted there can run.
        for (int i = 0; i < 500 && !ready[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("registry loaded", ready[0]);

        ActivityInfo mail = new ActivityInfo("com.example.mail", "com.example.mail.Inbox");
        ActivityInfo gone = new ActivityInfo("com.example.gone", "com.example.gone.Main");
        ShortcutInfo compose = new ShortcutInfo("Compose",
                new Intent().setClassName("com.example.mail", "com.example.mail.Compose"),
                (String) null);
        // One list covers every case the assertions check: a match, a null entry, a package that
        // is not installed, and a shortcut rather than an activity.
        ArrayList<Info> infos = new ArrayList<Info>(Arrays.asList(mail, null, gone, compose));

        Recorder sync = new Recorder();
        // Expected: camera is installed but absent from the list, so it is the only addition. gone
        // is the only removal, checked by identity. mail, null and compose produce no callback.
        assertTrue(SyncHelper.syncAll(sync, infos, registry));
        assertEquals(Arrays.asList(
                new ActivityInfo("com.example.camera", "com.example.camera.Main")), sync.added);
        assertEquals(1, sync.removed.size());
        assertSame(gone, sync.removed.get(0));

        Recorder removal = new Recorder();
        // Removing the mail package must remove both the activity and the shortcut whose intent
        // targets that package, in list order, and add nothing.
        assertTrue(SyncHelper.removePackage(removal, infos, "com.example.mail"));
        assertTrue(removal.added.isEmpty());
        assertEquals(2, removal.removed.size());
        assertSame(mail, removal.removed.get(0));
        assertSame(compose, removal.removed.get(1));
    }
}
