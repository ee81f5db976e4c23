package com.sonyericsson.home.stk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sonyericsson.home.GlobalCustomization;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Data store to manage SIM Toolkit values, such as the Set Up Menu title.
 */
public final class SetUpMenuStore {

    final Context context;

    /**
     * Guards state and enabled between InitTask and title reads. listeners and pendingTasks are
     * not guarded by it.
     */
    Object lock = new Object();

    boolean enabled = true;

    InitState state = InitState.UNINITIALIZED;

    ArrayList<MenuListener> listeners;

    /**
     * InitTask sets this to null once drained, so tasks can only be queued before initialization.
     */
    LinkedList<Runnable> pendingTasks;

    /**
     * Initialize store, will read from GlobalCustomization to determine whether
     * SIM toolkit is enabled or disabled.
     *
     * @param context The context.
     * @param initializer The global customization initializer.
     */
    public SetUpMenuStore(Context context, GlobalCustomization initializer) {
        this.context = context;
        this.listeners = new ArrayList<MenuListener>();
        this.pendingTasks = new LinkedList<Runnable>();

        Runnable initTask = new InitTask(this, initializer);
        initializer.runWhenReady(initTask);
    }

    /**
     * Get the Set up menu title.
     * 
     * @return The set up menu title, or null if SIM toolkit is disabled.
     */
    public final String getSetUpMenuTitle() {
        String title = null;
        synchronized (lock) {
            // Before initialization, or when disabled, this returns null even if a title was
            // saved.
            boolean isInitialized = state == InitState.INITIALIZED;
            if (isInitialized && enabled) {
                SharedPreferences settings =
                    context.getSharedPreferences("stk_preferences", 0);
                title = settings.getString("stk_preference_set_up_menu_title", null);
            }
        }
        return title;
    }

    /**
     * Add a listener for Set Up Menu data.
     * 
     * @param listener The listener.
     */
    public final void addListener(MenuListener listener) {
        // The list is iterated by NotifyListenersTask. Adding or removing during that loop throws
        // ConcurrentModificationException.
        listeners.add(listener);
    }

    /**
     * Remove a listener for set up menu data.
     * 
     * @param listener The listener.
     */
    public final void removeListener(MenuListener listener) {
        listeners.remove(listener);
    }

    /**
     * Run a task. If the store is initialized then the runnable task will be
     * executed directly, otherwise it will pend until the store is initialized.
     * Note: If the Runnable posts work onto another thread the store is not
     * guaranteed to be finished initializing.
     *
     * @param task The task to run.
     */
    public final void runWhenInitialized(Runnable task) {
        // state is read without the lock. Once it is INITIALIZED, tasks run directly and never
        // touch the cleared queue.
        if (state == InitState.INITIALIZED) {
            task.run();
        } else {
            pendingTasks.add(task);
        }
    }

}
