/*
 * Checks the app-share flow on a running home screen through real touch input. The sharing
 * service's package and service component are installed first, but without an account, so a drag
 * from the app tray shows no share zone and the app ends up on the desktop. Once the account
 * exists, the test picks up that desktop icon: the zone must show, and a drop on it must open a
 * dialog titled with the app's name. Confirming the dialog must start exactly one share service
 * carrying the package and the typed comment. Every helper works in window coordinates and idles
 * the main looper so that animations and posted work finish between steps.
 */
package com.sonyericsson.home.layer.appshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sonyericsson.home.HomeStart;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.xhome.R;

import java.io.File;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Dragging a desktop app offers the share zone only with the sharing account; a drop there opens
 * the share dialog, which hands the app and the comment to the sharing service.
 */
@RunWith(RobolectricTestRunner.class)
public class AppShareTest {

    /**
     * Returns the view's centre in window coordinates; a 100 x 40 view at (10, 20), for example,
     * gives (60, 40).
     */
    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    /**
     * Depth-first search that returns the first matching view, the start view included, or null
     * when nothing matches.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the app tray; returns where the app's icon is. */
    private static int[] openAppTray(Activity home, String app) throws Exception {
        home.findViewById(R.id.apptray_button).performClick();
        // Two seconds of looper time let the tray finish opening before its labels are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeStart.idle();
        // Finds the icon by its visible label text, and the test fails if the app is not in the
        // tray.
        View label = find(home.findViewById(R.id.apptray_pane_view),
                v -> v instanceof TextView && app.equals(((TextView) v).getText().toString()));
        assertNotNull(label);
        return centre(label);
    }

    /** Long-presses the icon and keeps holding it. */
    private static void pickUp(Activity home, int[] icon) throws Exception {
        // Only ACTION_DOWN is sent. Two seconds of looper time pass the long-press timeout while
        // the finger stays down, which turns the touch into a pick-up.
        HomeStart.touch(home, MotionEvent.ACTION_DOWN, icon[0], icon[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeStart.idle();
    }

    /** Moves the held item to the point, lets the drag effect catch up with the finger, lets go. */
    private static void drop(Activity home, int[] at) {
        // The move comes before the frames, so the drag effect has a new target to follow while
        // the frames are drawn.
        HomeStart.touch(home, MotionEvent.ACTION_MOVE, at[0], at[1]);
        // Robolectric draws no frames, and the drag effect follows the finger as it is drawn.
        HomeStart.frames(home, 60);
        HomeStart.touch(home, MotionEvent.ACTION_UP, at[0], at[1]);
    }

    @Test
    public void shareOfferedOnlyWithAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app-share preference is switched on before the home starts.
        app.getSharedPreferences("com.sonyericsson.xhome_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("appShare", true).commit();
        // The sharing service's app is on the phone; its account is not, at first.
        PackageInfo service = new PackageInfo();
        service.packageName = "com.sonyericsson.appshare";
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = service.packageName;
        // An empty file under target/apps gives the installed package a source path that exists on
        // disk.
        File apk = new File("target/apps/" + service.packageName + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        service.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(service);
        // The sharing service component is registered as well, so an intent aimed at it can
        // resolve.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(new ComponentName(
                "com.sonyericsson.appshare", "com.sonyericsson.appshare.backend.facebook.ShareService"));
        HomeStart.installApps();
        Activity home = HomeStart.startHome().get();
        View zone = home.findViewById(R.id.app_share_layer);

        // No account: the app is dragged from the tray without a share zone, onto the desktop.
        pickUp(home, openAppTray(home, "Contacts"));
        // Without the account the zone must stay hidden even while an app is held.
        assertTrue(zone.getVisibility() != View.VISIBLE);
        // The drop point is the middle of the window, where the test expects the desktop to take
        // the app.
        int[] spot = {home.getWindow().getDecorView().getWidth() / 2,
                home.getWindow().getDecorView().getHeight() / 2};
        drop(home, spot);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        HomeStart.idle();

        // With the account, dragging the app on the desktop shows the zone; it is dropped there.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me", "com.sonyericsson.facebook.account"));
        ViewGroup desktop = home.findViewById(R.id.desktop_pane_view);
        // The app dropped earlier is found on the desktop as the view whose info is an
        // ActivityInfo.
        View placed = find(desktop, v -> IconViewFactory.getInfo(v) instanceof ActivityInfo);
        assertNotNull(placed);
        pickUp(home, centre(placed));
        assertEquals(View.VISIBLE, zone.getVisibility());
        int[] target = centre(zone);
        drop(home, target);
        HomeStart.idle();
        // The zone must hide again once the drop has been handled.
        assertTrue(zone.getVisibility() != View.VISIBLE);

        // The drop must open an AlertDialog titled with the dropped app's label.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Contacts", shadowOf(dialog).getTitle().toString());
        ((EditText) find(dialog.getWindow().getDecorView(), v -> v instanceof EditText))
                .setText("Try this");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HomeStart.idle();

        // Confirming must start the share service with the app's package and the typed comment;
        // the assertNull below makes sure exactly one start happened.
        Intent share = shadowOf(app).getNextStartedService();
        assertEquals("com.sonyericsson.appshare.SHARE", share.getAction());
        assertEquals("com.android.contacts", share.getStringExtra("PKG_NAME"));
        assertEquals("Try this", share.getStringExtra("COMMENT"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
