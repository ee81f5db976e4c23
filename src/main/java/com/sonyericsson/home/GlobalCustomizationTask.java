/*
 * Loads the global customization settings and publishes them to its GlobalCustomization owner.
 * execute builds a CustomSettings and fills it in two steps, defaults first and custom values
 * second, each from its own source with a bundled XML resource as fallback. finish copies the STK
 * USIM name display flag into owner.ready and runs every task queued through runWhenReady. finish
 * reads the settings object that execute creates, so execute must run first.
 */
package com.sonyericsson.home;

import android.content.Context;

import com.sonyericsson.util.Task;
import com.sonyericsson.xhome.R;

import java.util.Iterator;
import java.util.LinkedList;

final class GlobalCustomizationTask extends Task {

    /**
     * CustomSettings used for loading parameters for Stk usim name display.
     */
    CustomSettings settings;

    /**
     * The owner.
     */
    final GlobalCustomization owner;

    /**
     * The context.
     */
    private Context context;

    /**
     * Creates a new GlobalCustomizationTask.
     *
     * @param owner The object this task is created for.
     * @param context The context.
     */
    public GlobalCustomizationTask(GlobalCustomization owner, Context context) {
        super("GlobalCustomizationTask");
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void execute() {
        settings = new CustomSettings(context, "global");
        // The device default file is tried first; when loadFromFile returns false the bundled
        // default resource is used instead.
        if (!settings.loadFromFile("/etc/customization/settings/com/sonyericsson"
                + "/home/default_settings_global.xml")) {
            settings.loadFromResource(R.xml.default_settings_global, false);
        }

        // Custom values are loaded after the defaults, from the provider URI or else from the
        // bundled custom resource.
        if (!settings.loadFromUri(GlobalCustomization.CUSTOM_SETTINGS_URI, false)) {
            settings.loadFromResource(R.xml.custom_settings_global, false);
        }
    }

    @Override
    public final void finish() {
        owner.ready = settings.getStkUsimNameDisplayEnabled();

        LinkedList tasks = owner.pendingTasks;
        // The list is nulled before the loop, so a runWhenReady call made while a task runs
        // executes at once instead of adding to the list being iterated, which the LinkedList
        // iterator would reject.
        owner.pendingTasks = null;
        Iterator iter = tasks.iterator();
        while (iter.hasNext()) {
            Runnable runnable = (Runnable) iter.next();
            runnable.run();
        }
    }
}
