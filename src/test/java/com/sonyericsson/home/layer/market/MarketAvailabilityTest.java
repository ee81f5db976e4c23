/*
 * Checks that the share dialog shows a market link only for packages the market server reports as
 * available, and that a non-zero status from the server leaves the dialog open with no link and
 * logs a ServerStatusException. The test writes the local MarketServer's URL into the home
 * screen's preferences and sets the network operator on the shadow TelephonyManager, then starts
 * home. share() opens the dialog and waits for the background query. marketLink() searches the
 * dialog's view tree for the link.
 */
package com.sonyericsson.home.layer.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.layer.appshare.AppShareLayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.MarketServer;

/**
 * The share dialog's market link, asked of the stand-in marketing server (stubs/test-java).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketAvailabilityTest {

    /**
     * Kept in a field so tearDown can close it even when an assertion fails partway; it stays null
     * if the test never opens one.
     */
    private MarketServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    /** Opens the share dialog for the package, as a drop on the share zone does, and waits for the answer. */
    private static Dialog share(Activity home, String packageName) throws Exception {
        Bundle drop = new Bundle();
        drop.putString(AppShareLayer.KEY_PACKAGE_NAME, packageName);
        drop.putString(AppShareLayer.KEY_LABEL, packageName);
        // Robolectric's showDialog prepares a dialog only when it creates it (a phone prepares it
        // on every show), so the dialog of an earlier drop is removed first.
        home.removeDialog(5);
        // The bundle carries the package as both name and label, the same keys a drop on the share
        // zone fills in.
        home.showDialog(5, drop);
        CountDownLatch asked = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after
        // every task queued before it has finished; the 20 s limit fails the test rather than
        // letting it hang.
        AsyncTask.SERIAL_EXECUTOR.execute(asked::countDown);
        assertTrue(asked.await(20, TimeUnit.SECONDS));
        // Idling the main looper delivers the results the finished tasks posted, so the dialog
        // reflects the server's answer before it is read.
        HomeStart.idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the dialog's visible market link, or null. */
    private static String marketLink(View view) {
        // A hidden view ends the search for its whole subtree, so a link inside a gone or
        // invisible parent counts as no link.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("https://market.")) {
            return ((TextView) view).getText().toString();
        }
        // Children are searched depth-first in order, and the first link found is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String link = marketLink(((ViewGroup) view).getChildAt(i));
                if (link != null) {
                    return link;
                }
            }
        }
        return null;
    }

    @Test
    public void marketLinkOnlyForAvailablePackages() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        server = MarketServer.available("com.android.camera");
        // commit writes synchronously, so the server URL is stored before the home screen starts
        // and reads it.
        app.getSharedPreferences("com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE)
                .edit().putString("marketServer", server.url()).commit();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperator("310260");
        HomeStart.installApps();
        Activity home = HomeStart.startHome().get();

        Dialog dialog = share(home, "com.android.camera");
        // The camera package is the one the server was created with as available, so its link
        // shows.
        assertEquals("https://market.android.com/details?id=com.android.camera",
                marketLink(dialog.getWindow().getDecorView()));

        dialog = share(home, "com.android.music");
        // The music package was never registered with the server, so the same dialog shows no
        // link.
        assertNull(marketLink(dialog.getWindow().getDecorView()));

        // An operator code the server does not know: it answers a non-zero statusCode.
        shadowOf(phone).setNetworkOperator("xyz99");
        dialog = share(home, "com.android.camera");
        assertTrue(dialog.isShowing());
        assertNull(marketLink(dialog.getWindow().getDecorView()));
        // The flag is ORed across every entry for the tag, so any one message naming the exception
        // class is enough.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppShareDialog")) {
            logged |= item.msg.contains(ServerStatusException.class.getName());
        }
        assertTrue("status error logged", logged);
    }
}
