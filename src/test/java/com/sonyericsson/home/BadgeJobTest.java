/*
 * Posts badge broadcasts the way another app would, runs the service that the receiver starts, and
 * checks what the home screen shows for one activity's icon. postBadge sends the broadcast, builds
 * the started service from the recorded intent and waits until the service stops itself. badges
 * and redPixels read the view tree back: badge texts on the views bound to EMAIL, and red pixels
 * on the folder icon that holds the app. Each step is checked with ReceiversTest.eventually,
 * because the updates come back from background threads.
 */
package com.sonyericsson.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.home.badge.BadgeManager;
import com.sonyericsson.home.badge.BadgeView;
import com.sonyericsson.home.data.ActivityInfo;
import com.sonyericsson.home.data.InfoGroup;
import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.home.layer.desktop.DesktopRect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Another app posts an unread count with the public badge broadcast; the manifest's
 * BadgeService$BadgeReceiver hands it to BadgeService, and the app's icon shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BadgeJobTest {

    /**
     * The one activity that every badge in this class is posted for; the same component is added
     * to the desktop and placed in the folder.
     */
    static final ActivityInfo EMAIL =
            new ActivityInfo("com.android.email", "com.android.email.activity.Welcome");

    /** Sends the badge broadcast as a badge sender does, and runs the service it starts. */
    static void postBadge(String message, boolean show) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BadgeManager.ACTION_UPDATE_BADGE)
                .putExtra(BadgeManager.EXTRA_PACKAGE_NAME, EMAIL.getPackageName())
                .putExtra(BadgeManager.EXTRA_ACTIVITY_NAME, EMAIL.getClassName())
                .putExtra(BadgeManager.EXTRA_MESSAGE, message)
                .putExtra(BadgeManager.EXTRA_SHOW_MESSAGE, show));
        // Idling lets the receiver run, and the receiver's start of the service is recorded in the
        // application's shadow.
        HomeStart.idle();
        // Robolectric records a started service but does not run it, so the test builds the
        // service from that intent and runs startCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        final BadgeService service = Robolectric.buildService(BadgeService.class, started).create()
                .startCommand(0, 1).get();
        // The service works in the background and stops itself when done; this waits up to 60 s
        // for that before the UI is idled.
        ReceiversTest.eventually(true, () -> shadowOf(service).isStoppedBySelf());
        HomeStart.idle();
    }

    /** The badge texts shown on the views bound to the activity, "-" for a hidden badge. */
    static String badges(View view) {
        // Walks the tree depth first. A view bound to EMAIL adds its badge text, or "-" when the
        // badge is not visible, plus a space, and its children are not searched. With the desktop
        // and tray icons both showing 3, the result is "3 3 ".
        StringBuilder shown = new StringBuilder();
        if (EMAIL.equals(IconViewFactory.getInfo(view))) {
            BadgeView badge = (BadgeView) view.findViewById(com.sonyericsson.xhome.R.id.badge_icon);
            shown.append(badge.getVisibility() == View.VISIBLE ? badge.getText() : "-").append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown.append(badges(((ViewGroup) view).getChildAt(i)));
            }
        }
        return shown.toString();
    }

    /** The number of badge-red pixels on the icon image of the view bound to the info. */
    static int redPixels(View view, Object info) {
        Bitmap bitmap = ReceiversTest.image(view, info);
        int red = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                // A pixel counts as badge red when red is above 150 and green and blue are both
                // below 80.
                red += Color.red(c) > 150 && Color.green(c) < 80 && Color.blue(c) < 80 ? 1 : 0;
            }
        }
        return red;
    }

    @Before
    public void newProcess() throws Exception {
        // Clears the util.Worker threads left over from an earlier test in the same process, as
        // ReceiversTest does before each of its tests.
        new ReceiversTest().newProcess();
    }

    @Test
    public void countShowsOnTrayDesktopAndFolderIconsGoesAtZeroAndSurvivesRestart() throws Exception {
        HomeStart.installApps();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        home.desktopLayer.addActivity(EMAIL);
        // A folder holding the app, made as the desktop makes one when an icon is dropped on another.
        final InfoGroup folder = new InfoGroup("Mail");
        // The app is added to the folder group first, then the folder is placed as an item of its
        // own at pane 2, row 2, one cell in size.
        home.itemLayer.addInfoLast(folder, EMAIL);
        DesktopRect rect = new DesktopRect();
        rect.pane = 2;
        rect.row = 2;
        rect.columnSpan = rect.rowSpan = 1;
        home.desktopLayer.desktopModel.addItem(new DesktopItem(folder, rect));
        home.desktopLayer.placeInfoGroup(folder);
        ReceiversTest.openTray(home);
        final View screen = home.getWindow().getDecorView();
        // Before any badge is posted, two views bound to EMAIL are found, both with hidden badges,
        // and the folder icon has no red on it.
        ReceiversTest.eventually("- - ", () -> badges(screen));
        assertEquals(0, redPixels(screen, folder));

        postBadge("3", true);
        ReceiversTest.eventually("3 3 ", () -> badges(screen));
        // The folder shows a count for the app it holds by drawing red onto the folder's own icon
        // image, so its pixels are counted.
        ReceiversTest.eventually(true, () -> redPixels(screen, folder) > 0);

        // A new BadgeManager built on the application still reads "3", so the count is stored and
        // not held only by the running screen.
        final BadgeManager restarted = new BadgeManager(RuntimeEnvironment.getApplication());
        ReceiversTest.eventually("3", () -> restarted.getBadgeText(EMAIL));

        // A count of "0" hides the badges even though show is true, and takes the red off the
        // folder icon.
        postBadge("0", true);
        ReceiversTest.eventually("- - ", () -> badges(screen));
        ReceiversTest.eventually(0, () -> redPixels(screen, folder));
        postBadge("5", true);
        ReceiversTest.eventually("5 5 ", () -> badges(screen));
        // With show false the badge is hidden even for a nonzero count.
        postBadge("5", false);
        ReceiversTest.eventually("- - ", () -> badges(screen));
    }
}
