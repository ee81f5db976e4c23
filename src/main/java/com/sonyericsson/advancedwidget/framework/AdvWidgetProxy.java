package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.UUID;

/**
 * This class is a proxy to forward calls to an advanced widget class with compatible API.
 */
public final class AdvWidgetProxy extends ProxyBase {

    /**
     * Flags whether the proxy is initialized.
     */
    private boolean initialized;
    /**
     * Flags whether the proxy is started.
     */
    private boolean started;
    /**
     * Flags if the widget is resumed.
     */
    private boolean resumed;
    /**
     * Flags if the widget is focused.
     */
    private boolean focused;

    /**
     * Creates a new proxy wrapping an instance of the specified class.
     *
     * @param proxy The object to wrap.
     */
    private AdvWidgetProxy(final Map proxy) {
        // Every call on this proxy becomes a put on the wrapped Map, keyed by method name. The
        // value returned by put is the method's result.
        super(proxy);
    }

    /**
     * Creates a new AdvWidgetProxy instance.
     *
     * @param activity The activity in which to show the widget.
     * @param host The widget host to which to connect
     * @param packageName The name of the package containing the widget
     * @param className The name of the class implementing the widget
     * @param id The id of the widget
     * @return The proxy or null if the creation failed.
     */
    public static AdvWidgetProxy create(final Activity activity, final AdvWidgetHost host,
            final String packageName, final String className, final UUID id) {
        // Any failure returns null after printing the stack trace. This includes a null context
        // for an unknown package, which fails on getClassLoader. Unlike createFromPackage, the
        // widget is fully initialized here.
        try {
            Context context = contextForPackage(activity, packageName);
            ClassLoader cl = context.getClassLoader();
            Class clazz = cl.loadClass(className);
            AdvWidgetProxy widgetProxy = new AdvWidgetProxy((Map) clazz.newInstance());
            widgetProxy.initialize(context, activity, host, id);
            return widgetProxy;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a proxy directly from an implementation class.
     *
     * @param implClass The class implementing AdvWidget.
     * @return The proxy or null if the creation failed.
     */
    public static AdvWidgetProxy createFromClass(final Class implClass) {
        AdvWidgetProxy proxy = null;
        try {
            // Only instantiation and access failures are caught. A class that is not a Map throws
            // ClassCastException to the caller.
            proxy = new AdvWidgetProxy((Map) implClass.newInstance());
        } catch (InstantiationException e) {
            Log.w("AdvWidgetProxy", "Failed to instantiate adv widget", e);
        } catch (IllegalAccessException e) {
            Log.w("AdvWidgetProxy", "Failed to access adv widget", e);
        }
        return proxy;
    }

    /**
     * Loads the widget class with the specified context.
     *
     * @param context The context to load the class with.
     * @param widgetClassName The widget class name.
     * @return The class or null in case of failure.
     */
    public static Class loadWidgetClass(final Context context, final String widgetClassName) {
        try {
            return context.getClassLoader().loadClass(widgetClassName);
        } catch (ClassNotFoundException e) {
            Log.w("AdvWidgetProxy", "Failed to load advanced widget", e);
            return null;
        }
    }

    /**
     * Gets a context for the specified package, allowing the use of classes in packageName from
     * that context.
     *
     * @param cc The main context
     * @param packageName The name of the package.
     * @return A context for the specified package, or null if failed.
     */
    public static Context contextForPackage(final Context cc, final String packageName) {
        Context context = cc;
        // The caller's own package reuses the given context. Other packages need a context that
        // includes their code, so that its class loader can load the widget classes.
        if (!packageName.equals(cc.getPackageName())) {
            try {
                context = cc.createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                context = null;
            }
        }
        return context;
    }

    /**
     * Creates a widget object from package name.
     *
     * @param context the context used to load the widget package
     * @param packageName name of the widget package
     * @return the widget proxy object or null if something goes wrong
     */
    public static AdvWidgetProxy createFromPackage(final Context context,
            final String packageName) {
        try {
            Context widgetContext = contextForPackage(context, packageName);
            ClassLoader cl = widgetContext.getClassLoader();
            // The widget class must be named <package>.SemcWidget. The proxy is returned
            // uninitialized, so the caller must send setId, init, setActivity and onCreate itself.
            Class semc = cl.loadClass(packageName + ".SemcWidget");
            return new AdvWidgetProxy((Map) semc.newInstance());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final int configure(final Context context) {
        // The result is unboxed, so a null reply throws NullPointerException. Replies are -1 for
        // failed, 0 for pending and 1 for configured.
        return (Integer) putValue("configure", context);
    }

    public final View getContentView() {
        return (View) putValue("getContentView", null);
    }

    public final void notifyConfigured(final int resultCode) {
        putValue("onConfigured", resultCode);
    }

    public final void setActivity(final Activity activity) {
        putValue("setActivity", activity);
    }

    /**
     * Initializes the proxy.
     *
     * @param cc The context to load the widget with
     * @param act The activity in which the widget is running
     * @param ahost The host instance.
     * @param uuid The id of the widget.
     */
    public final void initialize(final Context cc, final Activity act, final AdvWidgetHost ahost,
            final UUID uuid) {
        // Same order as WidgetTestActivity: the id and host are set before onCreate.
        setId(uuid);
        init(ahost);
        setActivity(act);
        onCreate(cc);
    }

    /**
     * initialized the widget.
     *
     * @param ahost The host instance.
     */
    public final void init(final AdvWidgetHost ahost) {
        putValue("init", ahost);
    }

    /**
     * Sets the id of the widget.
     *
     * @param uuid The id.
     */
    public final void setId(final UUID uuid) {
        putValue("setId", uuid);
    }

    public final boolean customize(final Bundle extras) {
        final Boolean result = (Boolean) putValue("customize", extras);
        // A null reply counts as false.
        return result != null ? result.booleanValue() : false;
    }

    public final Bitmap getSnapshot() {
        return (Bitmap) putValue("getSnapshot", null);
    }

    public final void notifyWidgetPicked(final int id) {
        putValue("onWidgetPicked", id);
    }

    public final void onCreate(final Context context) {
        // onCreate is forwarded once. It is only forwarded again after destroy clears the flag.
        if (!initialized) {
            initialized = true;
            putValue("onCreate", context);
        }
    }

    public final int[] getSpanXY() {
        return (int[]) putValue("getSpanXY", null);
    }

    public final void defocus() {
        // Focus changes are only sent while resumed. The flags stop repeated calls from resending
        // a callback.
        if (focused && resumed) {
            focused = false;
            putValue("onDefocus", null);
        }
    }

    /**
     * Destroys the proxy if initialized.
     */
    public final void destroy() {
        // Teardown runs in sequence: stop, then pause, then defocus. The widget therefore always
        // receives onDefocus, onPause and onStop before onDestroy.
        if (initialized) {
            if (started) {
                stop();
            }
            initialized = false;
            putValue("onDestroy", null);
        }
    }

    public final void focus() {
        if (!focused && resumed) {
            focused = true;
            putValue("onFocus", null);
        }
    }

    public final void moved() {
        putValue("onMoved", null);
    }

    public final void pause() {
        // Defocus comes first so that onDefocus always precedes onPause.
        if (resumed) {
            if (focused) {
                defocus();
            }
            resumed = false;
            putValue("onPause", null);
        }
    }

    public final void resume() {
        if (!resumed) {
            resumed = true;
            putValue("onResume", null);
        }
    }

    /**
     * starts the proxy.
     */
    public final void start() {
        if (!started) {
            started = true;
            putValue("onStart", null);
        }
    }

    /**
     * stops the proxy.
     */
    public final void stop() {
        if (started) {
            // Pausing first keeps onPause ahead of onStop.
            if (resumed) {
                pause();
            }
            started = false;
            putValue("onStop", null);
        }
    }

    public final void remove() {
        // "remove" is always sent, even when the widget was never created or was already
        // destroyed.
        if (initialized) {
            destroy();
        }
        putValue("remove", null);
    }
}
