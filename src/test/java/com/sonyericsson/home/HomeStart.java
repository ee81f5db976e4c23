package com.sonyericsson.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part of starting the app, as a phone starts a home app: the phone's apps from
 * stubs/apps.txt go into the package manager, the HOME intent is resolved, and the activity it names
 * is built and shown. Run it with `mvn -B test -Dtest=HomeStart`: it writes target/home.png and prints
 * what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStart {

    /** Installs the apps listed in stubs/apps.txt (package, activity, label). */
    public static void installApps() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        try (BufferedReader in = new BufferedReader(new FileReader("stubs/apps.txt"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split("\t");
                ComponentName component = new ComponentName(f[0], f[1]);
                ActivityInfo info = pm.addActivityIfNotPresent(component);
                info.nonLocalizedLabel = f[2];
                info.applicationInfo.nonLocalizedLabel = f[2];
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                pm.addIntentFilterForActivity(component, filter);
            }
        }
    }

    /** Builds the activity that the HOME intent resolves to, and shows it. */
    public static ActivityController<? extends Activity> startHome() throws Exception {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo resolved = pm.resolveActivity(home, 0);
        Class<? extends Activity> cls = Class.forName(resolved.activityInfo.name).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls,
                home.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        controller.setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the worker threads and tasks have nothing left to hand back. */
    public static void idle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 5 && round < 400; round++) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** Writes a PNG of the activity's window. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        installApps();
        Activity activity = startHome().get();
        screenshot(activity, new File("target/home.png"));
        System.out.println("Home screen: " + activity.getClass().getName());
    }
}
