/*
 * Sends system broadcasts and configuration changes to a shown home screen and checks what it
 * shows or requests afterwards. It also holds the helpers that BadgeJobTest reuses: eventually
 * polls a value while running the main looper, openTray waits until the tray has read its apps,
 * and labels and image search the view tree for icons bound to one info. Before each test,
 * newProcess clears the util.Worker threads, so a task left by an earlier test in the process
 * cannot stall the next one. WallpaperHints is a shadow that records the wallpaper size the app
 * suggests, for the test that reads it back.
 */
package com.sonyericsson.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.home.layer.IconViewFactory;
import com.sonyericsson.home.networkname.NetworkNameManager;
import com.sonyericsson.xhome.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Objects;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * The broadcasts and system changes the home screen follows while it is shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiversTest {

    /**
     * The same component that BadgeJobTest uses.
     */
    static final com.sonyericsson.home.data.ActivityInfo EMAIL = new com.sonyericsson.home.data
            .ActivityInfo("com.android.email", "com.android.email.activity.Welcome");

    /**
     * Runs the main looper until the value is the expected one (the app's background threads are
     * slow on a loaded host), at most 60 s, then asserts it.
     */
    public static <T> void eventually(T expected, Callable<T> actual) throws Exception {
        // The deadline is wall-clock time. If the first call already matches, the loop body never
        // runs. Otherwise the main looper is idled every 10 ms until the value matches or 60 s
        // pass.
        for (long end = System.currentTimeMillis() + 60000;
                !Objects.equals(expected, actual.call()) && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // actual is called once more, so the assertion reports the last value seen.
        assertEquals(expected, actual.call());
    }

    @Before
    public void newProcess() throws Exception {
        HomeStart.newWorkers();
    }

    /** Starts the home screen (apps already installed) and opens its app tray. */
    public static HomeActivity startWithTrayOpen() throws Exception {
        return openTray((HomeActivity) HomeStart.startHome().get());
    }

    /** Opens the app tray, once it has read its apps. */
    static HomeActivity openTray(final HomeActivity home) throws Exception {
        // The tray is shown only after isInitialized turns true; idling afterwards lets the shown
        // tray bind its icons.
        eventually(true, () -> home.appTrayLayer.isInitialized());
        home.appTrayLayer.show(false);
        HomeStart.idle();
        return home;
    }

    /** The labels of the icons on the screen bound to the info, each followed by a space. */
    public static String labels(View view, Object info) {
        String labels = "";
        if (info.equals(IconViewFactory.getInfo(view))) {
            // A matching view adds its label and a space, and its children are not searched. Two
            // bound icons labelled Email give "Email Email ".
            labels = ((TextView) view.findViewById(R.id.icon_label)).getText() + " ";
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                labels += labels(((ViewGroup) view).getChildAt(i), info);
            }
        }
        return labels;
    }

    /** The image of the first icon on the screen bound to the info, or null. */
    static Bitmap image(View view, Object info) {
        // The search is depth first and returns at the first matching view; it returns null when
        // no view in the tree is bound to the info.
        if (info.equals(IconViewFactory.getInfo(view))) {
            return draw(((ImageView) view.findViewById(R.id.icon_image)).getDrawable());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Bitmap image = image(((ViewGroup) view).getChildAt(i), info);
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    static Bitmap draw(Drawable drawable) {
        // The bitmap has the drawable's intrinsic size; a drawable without one reports -1, and
        // createBitmap would throw.
        Bitmap drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
        drawable.draw(new Canvas(drawn));
        return drawn;
    }

    /** Installs one more app with a launcher activity, as HomeStart.installApps does. */
    public static ActivityInfo install(ComponentName component, String label) throws Exception {
        // Unlike HomeStart.installApp, this sets no application label and no exported flag, and it
        // returns the info so that a test can change the label later.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ActivityInfo app = pm.addActivityIfNotPresent(component);
        app.nonLocalizedLabel = label;
        File apk = new File("target/apps/" + component.getPackageName() + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        app.applicationInfo.sourceDir = apk.getAbsolutePath();
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, launcher);
        return app;
    }

    /**
     * Idling after sending lets the receivers run and the background work they start hand back to
     * the screen.
     */
    static void broadcast(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        HomeStart.idle();
    }

    @Test
    public void appsOnTheSdCardGoUnavailableAndComeBack() throws Exception {
        HomeStart.installApps();
        final HomeActivity home = startWithTrayOpen();
        final View screen = home.getWindow().getDecorView();
        eventually("Email ", () -> labels(screen, EMAIL));
        Bitmap unavailable = draw(home.getResources()
                .getDrawable(R.drawable.sym_app_on_sd_unavailable_icon));

        String[] sd = {EMAIL.getPackageName()};
        // The package list names the packages on the SD card; here only Email goes unavailable.
        broadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, sd));
        // The tray is hidden and opened again, and the icon is then checked to read "email" in
        // lower case with the on-SD-unavailable image.
        home.appTrayLayer.hide(false);
        openTray(home);
        eventually("email ", () -> labels(screen, EMAIL));
        assertTrue(unavailable.sameAs(image(screen, EMAIL)));

        broadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)
                .putExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST, sd));
        home.appTrayLayer.hide(false);
        openTray(home);
        eventually("Email ", () -> labels(screen, EMAIL));
        // After the available broadcast, the label is Email again and the image is no longer the
        // unavailable one.
        assertTrue(!unavailable.sameAs(image(screen, EMAIL)));
    }

    @Test
    public void simChangeReloadsTheLabelsThatDependOnIt() throws Exception {
        HomeStart.installApps();
        ComponentName gmail = new ComponentName("com.google.android.gm",
                "com.google.android.gm.ConversationListActivityGmail");
        ActivityInfo app = install(gmail, "Gmail");
        ActivityController<?> controller = HomeStart.startHome();
        HomeActivity home = openTray((HomeActivity) controller.get());
        final Object info = new com.sonyericsson.home.data.ActivityInfo(gmail.getPackageName(),
                gmail.getClassName());
        final View screen = home.getWindow().getDecorView();
        eventually("Gmail ", () -> labels(screen, info));

        // The app names itself after the operator of the new SIM.
        app.nonLocalizedLabel = "Gmail Operator";
        // Adding mcc and mnc qualifiers stands for a new SIM. configurationChange keeps the same
        // activity instance, as asserted, so the label reloads in place.
        RuntimeEnvironment.setQualifiers("+mcc310-mnc410");
        controller.configurationChange();
        assertTrue(home == controller.get());
        eventually("Gmail Operator ", () -> labels(screen, info));
    }

    @Test
    public void accessoryAndWirelessDisplayChangeTheOrientationLock() throws Exception {
        HomeStart.installApps();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        Intent accessory = new Intent("com.sonyericsson.extras.liveware.ACCESSORY_CONFIGURATION_CHANGE")
                .putExtra("com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONFIGURATION_TYPES", 1);
        Intent display = new Intent(
                "com.velnenor.tvout.wifidisplay.intent.action.WIFI_DISPLAY_STATE_CHANGED");

        broadcast(new Intent(accessory).putExtra(
                "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONNECTION_STATE", 1));
        // A connected accessory whose configuration type is 1 makes the home request the sensor
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, home.getRequestedOrientation());
        broadcast(new Intent(accessory).putExtra(
                "com.sonyericsson.extras.liveware.extra.EXTRA_ACCESSORY_CONNECTION_STATE", 0));
        // On disconnect the requested orientation goes back to the activity's own orientation
        // field.
        assertEquals(home.orientation, home.getRequestedOrientation());
        broadcast(new Intent(display).putExtra(
                "com.velnenor.tvout.wifidisplay.intent.extra.WIFI_DISPLAY_STATE", 5));
        // A display state of 5 leads to the user orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, home.getRequestedOrientation());
    }

    @Test
    public void carrierNameShowsTheNetworkFromTheProvidersBroadcast() throws Exception {
        // The override turns the carrier-name lookup on. The static cache is cleared before the
        // start and again at the end, so other tests in the same process do not see it.
        ShadowSystemProperties.override("cust.att.carriername", "true");
        // The looked-up property is kept for the process; the tests share one, so forget it.
        Field cache = NetworkNameManager.class.getDeclaredField("carrierNameCache");
        cache.setAccessible(true);
        cache.set(null, null);
        HomeStart.installApps();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        View name = home.findViewById(R.id.desktop_network_name_view);
        // No pixels are drawn until the providers broadcast gives a network name.
        assertEquals(0, drawnPixels(name));

        broadcast(new Intent(TelephonyManager.ACTION_SERVICE_PROVIDERS_UPDATED)
                .putExtra(TelephonyManager.EXTRA_PLMN, "Example Net"));
        assertTrue(name.isShown());
        assertTrue(drawnPixels(name) > 0);
        cache.set(null, null);
    }

    static int drawnPixels(View view) {
        // Counts pixels that are not fully transparent black. The view must be laid out with a
        // nonzero size, since createBitmap throws otherwise.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                drawn += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return drawn;
    }

    /** The host has no wallpaper service: this one keeps the dimensions suggested to it. */
    @Implements(WallpaperManager.class)
    public static class WallpaperHints extends ShadowWallpaperManager {
        /**
         * The fields are static, so every WallpaperManager shadow in the process sees the last
         * suggestion; both stay 0 until one is made.
         */
        static int width;
        static int height;

        @Implementation
        protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
            width = minimumWidth;
            height = minimumHeight;
        }

        @Implementation
        protected int getDesiredMinimumWidth() {
            return width;
        }

        @Implementation
        protected int getDesiredMinimumHeight() {
            return height;
        }
    }

    @Test
    @Config(shadows = WallpaperHints.class)
    public void wallpaperIsAskedForTwoScreensWidthAtStart() throws Exception {
        HomeStart.installApps();
        HomeActivity home = (HomeActivity) HomeStart.startHome().get();
        Point size = new Point();
        home.getWindowManager().getDefaultDisplay().getSize(size);
        final WallpaperManager wallpaper = WallpaperManager.getInstance(home);
        // The expected width is twice the shorter side of the display and the height is the longer
        // side: a 480 by 800 display gives 960 and 800.
        eventually(2 * Math.min(size.x, size.y), () -> wallpaper.getDesiredMinimumWidth());
        assertEquals(Math.max(size.x, size.y), wallpaper.getDesiredMinimumHeight());
    }
}
