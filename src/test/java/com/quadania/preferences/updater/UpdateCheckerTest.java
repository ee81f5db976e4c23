/*
 * Runs the settings' update check over HTTP against UpdateServer and checks each outcome. setUp
 * fixes the installed version name, and each test starts a server that announces a version.
 * checkForUpdate stores the server's URL in the default shared preferences, opens Preferences on
 * section 7, taps the "update" row and idles until the checking dialog closes. The tests then read
 * the result: an offer dialog whose positive button queues a download, a "none" toast when the
 * versions match, or a "failed" toast when nothing answers. tearDown closes any server a test left
 * open.
 */
package com.quadania.preferences.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.xperia.home.preferences.Preferences;
import com.sonyericsson.home.HomeStart;
import com.sonyericsson.xhome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UpdateServer;

/**
 * The settings' "update" item against the stand-in update server (stubs/test-java).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /**
     * The server a test started. A test that closes its server itself sets this to null, so
     * tearDown does not close it a second time.
     */
    private UpdateServer server;

    /**
     * Kept from checkForUpdate so the tests can resolve their expected strings through the same
     * activity.
     */
    private Preferences preferences;

    @Before
    public void setUp() {
        // This runs before any activity is built, so every check compares the server's version
        // against "2.1".
        Context app = RuntimeEnvironment.getApplication();
        // The installed version name (the manifest names none).
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .versionName = "2.1";
    }

    @After
    public void tearDown() {
        // This is null when no server was started or the test already closed it, as in
        // serverDownGivesError.
        if (server != null) {
            server.close();
        }
    }

    /** Points the setting at the server, opens the settings' last page and taps "update". */
    private void checkForUpdate(String serverUrl) throws Exception {
        // commit writes the value synchronously, so the URL is stored before the activity is built
        // and tapped on the next lines.
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE)
                .edit().putString("updateServer", serverUrl).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Preferences.class)
                .putExtra("SECTION", 7).putExtra("ANIM", false);
        preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        HomeStart.idle();
        // The pager holds several page lists, so the view tree is searched for the one whose
        // adapter holds the update preference.
        ListView list = findUpdateList(preferences.findViewById(R.id.preferences_pager));
        int position = updatePosition(list);
        // The view argument is null; only the position and the adapter's id for that row reach the
        // list's item click listener.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        assertTrue("checking dialog shown", ShadowDialog.getLatestDialog() instanceof UpdateCheckerDialog);
        // Each idle lets the background check move forward. The loop ends when the checking dialog
        // stops showing, or after 200 rounds, so a check that never finishes reaches the
        // assertions instead of hanging.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            HomeStart.idle();
        }
    }

    /** The position of the "update" item in the list, or -1. */
    private static int updatePosition(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Rows whose item is not a Preference are skipped by the instanceof test rather than
            // cast.
            if (item instanceof Preference && "update".equals(((Preference) item).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** The settings page list that holds the "update" item. */
    private static ListView findUpdateList(View view) {
        // The search is depth first. A ListView without the update item is still a ViewGroup, so
        // its children are searched too. The first match in child order is returned, and null if
        // there is none.
        if (view instanceof ListView && updatePosition((ListView) view) >= 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findUpdateList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newerVersionOffersDownload() throws Exception {
        // An offer is expected for "2.10" against "2.1", so the checker must not read these as
        // decimal numbers, where both would be equal.
        server = UpdateServer.serving("2.10");
        checkForUpdate(server.url());

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof AlertDialog && offer.isShowing());
        TextView message = offer.findViewById(android.R.id.message);
        assertEquals(preferences.getString(R.string.preferences_text_t5_update_available_msg, "2.10"),
                message.getText().toString());
        ((AlertDialog) offer).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets work posted by the button click run before the download manager is
        // queried.
        HomeStart.idle();

        DownloadManager downloads = (DownloadManager) preferences
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // An empty Query matches every download, so the count of 1 shows that the click queued
        // exactly one. Its URI is the server's /launcher.apk, and its title carries the offered
        // version.
        try (Cursor enqueued = downloads.query(new DownloadManager.Query())) {
            assertEquals(1, enqueued.getCount());
            enqueued.moveToFirst();
            assertEquals(server.url() + "/launcher.apk", enqueued.getString(
                    enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)));
            assertEquals("XperiaLauncher_2.10.apk", enqueued.getString(
                    enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE)));
        }
    }

    @Test
    public void sameVersionIsUpToDate() throws Exception {
        // This is the installed version, so the test expects a toast and no offer dialog.
        server = UpdateServer.serving("2.1");
        checkForUpdate(server.url());

        assertEquals(preferences.getString(R.string.preferences_text_t5_update_none),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownGivesError() throws Exception {
        server = UpdateServer.serving("9.9");
        // The URL is kept before the server is closed, so the check targets an address where
        // nothing listens. Setting server to null keeps tearDown from closing it again.
        String gone = server.url();
        server.close();
        server = null;
        checkForUpdate(gone);

        assertEquals(preferences.getString(R.string.preferences_text_t5_update_failed),
                ShadowToast.getTextOfLatestToast());
    }
}
