package com.sonyericsson.advancedwidget.framework;

import android.util.Log;
import android.view.View;

import java.util.UUID;

/**
 * AdvWidgetHost class is used to configure and communicate with an advanced widget.
 */
public abstract class AdvWidgetHost extends Dispatcher {
    /**
     * The id of the widget.
     */
    private UUID widgetId;

    /**
     * Dispatches the given data.
     *
     * @param func The function to call
     * @param data The calling data;
     * @return The return value from the called function
     */
    @Override
    protected final Object dispatch(final String func, final Object data) {
        // Widgets call back by function name. An unknown name is logged and returns null. If data
        // is not the expected type, the cast throws ClassCastException.
        Object result = null;
        if ("addFullScreenEffect".equals(func)) {
            addFullScreenEffect((View) data);
        } else if ("removeFullScreenEffect".equals(func)) {
            removeFullScreenEffect((View) data);
        } else if ("onConfigured".equals(func)) {
            // The Integer is unboxed, so null data throws NullPointerException.
            onConfigured((Integer) data);
        } else if ("showWidgetPicker".equals(func)) {
            // The data must be an Object[] of at least four items: name, title, package array and
            // URI array, in that order.
            final Object[] d = (Object[]) data;
            showWidgetPicker((String) d[0], (String) d[1], (String[]) d[2], (String[]) d[3]);
        } else if ("setId".equals(func)) {
            // The id is only stored here, so getId returns null until the widget sends setId.
            widgetId = (UUID) data;
        } else if ("getFrameworkVersion".equals(func)) {
            // This constant is reported as the framework version. It is the only branch that
            // returns a non-null result.
            result = Integer.valueOf(768);
        } else {
            Log.e("AdvWidgetHost", "Unknown function: " + func);
        }

        return result;
    }

    /**
     * Gets the id of the widget.
     *
     * @return The UUID of the widget.
     */
    public final UUID getId() {
        return widgetId;
    }

    /**
     * Called when the widget is configured.
     *
     * @param result The configuration result; 1 if ok
     */
    public abstract void onConfigured(int result);

    /**
     * Adds an effect on top of the screen, for example a particle effect.
     *
     * @param view The view containing the effect.
     */
    public abstract void addFullScreenEffect(View view);

    /**
     * Shows a widget picker.
     *
     * @param name The name of the picker.
     * @param title The title of the picker.
     * @param widgetPkgs The widget packages to show in the picker.
     * @param widgetUris The widget URIs to show in the picker.
     */
    public abstract void showWidgetPicker(final String name, final String title,
            final String[] widgetPkgs, final String[] widgetUris);

    /**
     * Removes an effect on top of the screen, for example a particle effect.
     *
     * @param view The view containing the effect.
     */
    public abstract void removeFullScreenEffect(View view);
}
