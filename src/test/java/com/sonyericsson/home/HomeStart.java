package com.sonyericsson.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.sonyericsson.home.data.Info;
import com.sonyericsson.home.iconcache.IconEntry;
import com.sonyericsson.home.layer.desktop.DesktopItem;
import com.sonyericsson.util.PagedList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
        // The platform package, whose drawables the default shortcuts name (android:drawable/...).
        PackageInfo platform = new PackageInfo();
        platform.packageName = "android";
        platform.applicationInfo = new ApplicationInfo();
        platform.applicationInfo.packageName = "android";
        platform.applicationInfo.sourceDir = apk("android").getAbsolutePath();
        pm.installPackage(platform);
        ShadowPackageManager.resources.put("android", Resources.getSystem());
        try (BufferedReader in = new BufferedReader(new FileReader("stubs/apps.txt"))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] f = line.split("\t");
                installApp(f[0], f[1], f[2]);
            }
        }
    }

    /** Installs one launcher activity with its label. */
    public static void installApp(String packageName, String className, String label) throws IOException {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, className);
        ActivityInfo info = pm.addActivityIfNotPresent(component);
        info.nonLocalizedLabel = label;
        info.exported = true;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk(packageName).getAbsolutePath();
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /** An empty apk file for a package: a phone's app has one on disk, Robolectric leaves sourceDir empty. */
    private static File apk(String packageName) throws IOException {
        File apk = new File("target/apps/" + packageName + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        return apk;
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

    /** Runs the main looper until the worker threads and async tasks have nothing left to hand back. */
    public static void idle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 5 && round < 1000; round++) {
            java.util.concurrent.ThreadPoolExecutor tasks =
                    (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || workersBusy()
                    || tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(10);
        }
    }

    /** A phone starts the app in a new process; the tests of a class share one. A task that an earlier
     *  test left running on a worker thread never hands back (its main looper was reset) and would
     *  stall the worker for good, so the workers are started anew. */
    public static void newWorkers() throws ReflectiveOperationException {
        java.lang.reflect.Field workers = com.sonyericsson.util.Worker.class.getDeclaredField("workers");
        workers.setAccessible(true);
        ((java.util.Map<?, ?>) workers.get(null)).clear();
    }

    /** Whether a util.Worker thread still runs or holds a task (its finish comes back on the main looper). */
    private static boolean workersBusy() {
        try {
            java.lang.reflect.Field workers = com.sonyericsson.util.Worker.class.getDeclaredField("workers");
            java.lang.reflect.Field current = com.sonyericsson.util.Worker.class.getDeclaredField("current");
            java.lang.reflect.Field queue = com.sonyericsson.util.Worker.class.getDeclaredField("queue");
            workers.setAccessible(true);
            current.setAccessible(true);
            queue.setAccessible(true);
            for (Object worker : ((java.util.Map<?, ?>) workers.get(null)).values()) {
                if (current.get(worker) != null || !((java.util.List<?>) queue.get(worker)).isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static long downTime;

    /** Sends one touch to the activity's window; a move or a lift carries the time of the last press,
     *  which it returns. */
    public static long touch(Activity activity, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
        return downTime;
    }

    /** Lets time pass and draws the window, as a display does between touches. */
    public static void frames(Activity activity, int count) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(new Canvas(bitmap));
        }
    }

    /** Switches a screen reader on, as a user who relies on one has it. */
    public static void screenReaderOn(Activity activity) {
        shadowOf((AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabled(true);
    }

    /** The texts of the scroll events that the screen reader has been sent. */
    public static List<String> scrollsRead(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (AccessibilityEvent event : shadowOf((AccessibilityManager) activity
                .getSystemService(Context.ACCESSIBILITY_SERVICE)).getSentAccessibilityEvents()) {
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                texts.add(String.valueOf(event.getContentDescription()));
            }
        }
        return texts;
    }

    /** Idles until the stored stage and the four default desktop items are back: on a busy machine
     *  the stored layout can come back after idle()'s quiet spell. */
    public static void awaitLayout(HomeActivity home) throws InterruptedException {
        for (int i = 0; i < 50 && (home.stageLayer.adapter == null || desktopItems(home).size() < 4); i++) {
            idle();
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

    /** What the screen holds: desktop panes and their items, stage items, tray apps and button. */
    public static String describe(HomeActivity home) {
        return "desktop: " + home.desktopLayer.paneCount + " panes, showing pane "
                + home.desktopLayer.getCurrentPane() + "\n  " + desktopItems(home)
                + "\nstage: " + labels(home, home.stageLayer.items.getItems())
                + "\napp tray: " + labels(home, (PagedList) home.appTrayLayer.getApps())
                + "\napp-tray button: " + (home.appTrayButton.isShown() ? "shown" : "hidden");
    }

    /** The desktop items as "pane N: label". */
    public static List<String> desktopItems(HomeActivity home) {
        List<String> items = new ArrayList<>();
        for (Object o : home.desktopLayer.desktopModel.getCommittedItems()) {
            DesktopItem item = (DesktopItem) o;
            items.add("pane " + item.getRect().pane + ": " + label(home, item.getInfo()));
        }
        return items;
    }

    /** The labels of the given items, in order. */
    public static List<String> labels(HomeActivity home, Iterable<?> infos) {
        List<String> labels = new ArrayList<>();
        for (Object info : infos) {
            labels.add(label(home, (Info) info));
        }
        return labels;
    }

    /** The label the icon cache shows for an item, else the item's own title. */
    public static String label(HomeActivity home, Info info) {
        IconEntry entry = home.itemModel.getEntry(info);
        return entry != null && entry.label != null ? entry.label.toString() : info.getTitle();
    }

    @Test
    public void start() throws Exception {
        installApps();
        Activity activity = startHome().get();
        screenshot(activity, new File("target/home.png"));
        System.out.println(describe((HomeActivity) activity));
    }
}
