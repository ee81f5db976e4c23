/*
 * Drives the launcher's shortcut broadcasts end to end under Robolectric and checks two things:
 * what the home screen draws and what desktop storage holds. send delivers a broadcast, builds and
 * starts the service the receiver queued, and waits until that service stops itself. shortcut
 * builds the broadcast and its extras, shown walks the view tree and reads the colour of the
 * "News" icon, and stored reads the desktop root back from storage. Each test starts from
 * ReceiversTest's fresh-process setup. The tests rely on send returning only once the service has
 * stopped and its posted work has run.
 */
package com.sonyericsson.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.storage.NodeManager;
import com.sonyericsson.storage.Root;
import com.sonyericsson.storage.Storage;
import com.sonyericsson.xhome.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * An app asks the home screen, through the launcher's INSTALL/UNINSTALL_SHORTCUT broadcasts,
 * to add or remove a shortcut; the manifest's receivers hand it to ShortcutService.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShortcutServiceTest {

    /** Sends the broadcast as an app does, runs the service it starts, and waits for it to stop. */
    static void send(Intent broadcast) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(broadcast);
        // The broadcast reaches its receiver on the main looper, so the looper must be idled
        // before any service start the receiver makes is recorded.
        HomeStart.idle();
        // Robolectric records startService calls instead of running them, so the service is built
        // below from the intent the receiver passed.
        Intent started = shadowOf(app).getNextStartedService();
        // create followed by startCommand(0, 1) runs onCreate and then onStartCommand with no
        // flags and start id 1, as for a first start.
        final ShortcutService service = Robolectric.buildService(ShortcutService.class, started)
                .create().startCommand(0, 1).get();
        // Waiting for the service's own stopSelf, rather than a fixed delay, ties the wait to the
        // point where the service considers its work done.
        ReceiversTest.eventually(true, () -> shadowOf(service).isStoppedBySelf());
        // A second idle lets UI work posted while the service ran reach the views before the
        // caller inspects them.
        HomeStart.idle();
    }

    static Intent shortcut(String action) {
        // A 48 x 48 bitmap filled solid green, so the centre pixel that shown samples is
        // Color.GREEN whenever this icon is drawn unaltered.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.GREEN);
        // Install and uninstall send identical extras, so the removal names the same title, target
        // intent and icon as the shortcut placed earlier.
        return new Intent(action)
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "News")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                        new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/")))
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
    }

    /** What the screen's icons labelled "News" show: "green" for the sent icon, else "other". */
    static String shown(View view) {
        // Starts empty, so a tree with no visible "News" icon yields "", which is what the tests
        // expect after removal and when another app is the default home.
        String shown = "";
        TextView label = (TextView) view.findViewById(R.id.icon_label);
        // The id check skips the label TextView itself, whose own findViewById would return itself
        // and make it look like an icon. isShown leaves out icons that are hidden.
        if (view.getId() != R.id.icon_label && label != null && view.isShown()
                && "News".contentEquals(label.getText())) {
            Drawable icon = ((ImageView) view.findViewById(R.id.icon_image)).getDrawable();
            // The drawable is rendered at its intrinsic size into a fresh bitmap, because its
            // pixels can only be read once it has been drawn.
            Bitmap drawn = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            icon.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
            icon.draw(new Canvas(drawn));
            // Only the centre pixel is tested; a 48 x 48 drawing, for example, is sampled at (24,
            // 24).
            int center = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
            // The trailing space lets results from several icons concatenate, so two visible
            // copies would read "green green " and fail the single-icon expectation.
            shown = center == Color.GREEN ? "green " : "other ";
        } else if (view instanceof ViewGroup) {
            // Children are visited in order and their results appended, so the string lists every
            // matching icon in tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown += shown(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }

    /** The titles of the desktop items as stored, which a restart reads back. */
    static List<String> stored() throws Exception {
        // Filled by the callback; the caller reads it only after HomeStart.idle has let the read
        // complete.
        final List<String> titles = new ArrayList<>();
        Storage.readRoot(RuntimeEnvironment.getApplication(), "desktop",
                new Storage.OnReadCompletedCallback() {
                    @Override
                    public void onRootRead(Root root) {
                        // The desktop root holds one ArrayList child, and each element is cast to
                        // DesktopItem to reach its title.
                        for (Object item : (ArrayList<?>) NodeManager.toObject(ArrayList.class,
                                root.getChild(ArrayList.class))) {
                            titles.add(((DesktopItem) item).getInfo().getTitle());
                        }
                    }
                });
        HomeStart.idle();
        return titles;
    }

    @Before
    public void newProcess() throws Exception {
        // Reuses ReceiversTest's per-test setup, so each test begins as a newly started launcher
        // process.
        new ReceiversTest().newProcess();
    }

    @Test
    public void shortcutIsPlacedWithItsIconAndRemoved() throws Exception {
        HomeStart.installApps();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        final View screen = home.getWindow().getDecorView();

        send(shortcut("com.android.launcher.action.INSTALL_SHORTCUT"));
        // Exactly one visible, green "News" icon must appear; a second copy or a differently
        // coloured icon would not match "green ".
        ReceiversTest.eventually("green ", () -> shown(screen));
        // The shortcut must be stored after the four preset apps, so both the persisted order and
        // the new title are checked.
        ReceiversTest.eventually(Arrays.asList("Contacts", "Email", "Gallery", "Settings", "News"),
                () -> stored());

        send(shortcut("com.android.launcher.action.UNINSTALL_SHORTCUT"));
        // The removed icon animates out, frame by frame, before it leaves the screen.
        for (int frame = 0; frame < 3; frame++) {
            // Each frame draws the whole window into a throwaway bitmap, and one second of looper
            // time passes between frames, giving the animation time and draws to finish.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                    Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("", shown(screen));
        // Removal must reach storage too, leaving only the four preset titles.
        ReceiversTest.eventually(Arrays.asList("Contacts", "Email", "Gallery", "Settings"),
                () -> stored());
    }

    /** With the first pane the default and full, a new shortcut goes to a pane that exists. */
    @Test
    public void shortcutOnAFullDefaultPaneGoesToTheNextPane() throws Exception {
        HomeStart.installApps();
        // Pane 0 is stored as the default homescreen before the activity starts, so new shortcuts
        // try that pane first.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sonyericsson.xhome_preferences", 0)
                .edit().putString("defaultHomescreen", "0").commit();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        // Seventeen shortcuts (i = 0 to 16) are added straight through the desktop layer, and each
        // call must report success. The test expects pane 0 to be full before the last one, so
        // that shortcut has to go to pane 1.
        for (int i = 0; i <= 16; i++) {
            assertTrue(home.desktopLayer.addShortcut(shortcut("").getExtras(), null));
        }
        HomeStart.idle();
        // Read after idle, so the last committed item is the most recently added shortcut.
        ArrayList<?> items = home.desktopLayer.desktopModel.getCommittedItems();
        assertEquals(1, ((DesktopItem) items.get(items.size() - 1)).getRect().pane);
    }

    @Test
    public void serviceStopsWhenAnotherAppIsTheDefaultHome() throws Exception {
        HomeStart.installApps();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        // A second home activity is registered, with a MAIN/HOME/DEFAULT filter at priority 1.
        ComponentName other = new ComponentName("com.example.home", "com.example.home.Home");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(1);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(other, filter);

        // send still requires the service to stop itself; the assertion then requires that no
        // "News" icon reaches the screen.
        send(shortcut("com.android.launcher.action.INSTALL_SHORTCUT"));
        assertEquals("", shown(home.getWindow().getDecorView()));
    }
}
