package com.sonyericsson.home;

import android.content.Context;
import android.net.Uri;

import com.quadania.preferences.HomeScreenSettings;
import com.sonyericsson.util.Worker;

import java.util.LinkedList;

/**
 * The GlobalCustomization is loading the global customized settings and exposes
 * values that are used by different components within the Home application.
 */
public final class GlobalCustomization {

    /**
     * The customized settings provider URI.
     */
    static final Uri CUSTOM_SETTINGS_URI = Uri.parse(
            "content://com.sonyericsson.provider.customization/settings/com.sonyericsson.home/"
            + "custom_settings_global.xml");

    /**
     * App share setting read from the home screen settings.
     */
    private boolean customized;

    /**
     * Whether the STK USIM name is displayed; true until the settings are loaded.
     */
    boolean ready;

    /**
     * All the task that should to be run when customized settings are loaded.
     * Null once they are loaded.
     */
    LinkedList pendingTasks;

    /**
     * Creates a new GlobalCustomization.
     *
     * @param context The context for the customized settings to be loaded.
     */
    public GlobalCustomization(Context context) {
        // Read directly from the home screen settings when the object is created. It does not wait
        // for the customization load.
        customized = HomeScreenSettings.isAppShareEnabled(context);
        // Stays true until the loading task replaces it with the loaded STK USIM name display
        // flag.
        ready = true;
        pendingTasks = new LinkedList();

        // Loading runs on a Worker. Tasks queued through runWhenReady run once the load finishes.
        Worker worker = Worker.forThread(10);
        worker.enqueue(new GlobalCustomizationTask(this, context));
    }

    /**
     * Adds task that should to be run when customized settings are loaded.
     *
     * @param task The task to be run when customized settings are loaded.
     */
    public final void runWhenReady(Runnable task) {
        // A null list means loading has finished, so the task runs at once on the caller's thread;
        // otherwise it waits in the list.
        if (pendingTasks == null) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

    /**
     * @return the app share setting read at creation.
     */
    public final boolean getCustomized() {
        return customized;
    }

    /**
     * @return true if the STK USIM name is displayed.
     */
    public final boolean getReady() {
        // Returns true until loading finishes, whatever the settings say.
        return ready;
    }
}
