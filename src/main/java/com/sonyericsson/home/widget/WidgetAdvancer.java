package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Message;
import android.view.View;
import android.widget.Advanceable;

import java.util.HashMap;

/**
 * Calls advance() for all known Advanceable views.
 */
public final class WidgetAdvancer {

    private long remainingDelay;
    private long lastTime;
    private boolean running;
    private boolean enabled;

    private final AdvanceHandler handler;
    final HashMap<View, AppWidgetProviderInfo> advanceableViews;


    /**
     * Constructor.
     */
    public WidgetAdvancer() {
        running = false;
        enabled = false;
        handler = new AdvanceHandler(this);
        // -1 means no saved delay; the next start then waits the full interval.
        remainingDelay = -1;
        advanceableViews = new HashMap<View, AppWidgetProviderInfo>();
    }

    void scheduleAdvance(long delayMillis) {
        // Replace any pending advance message.
        handler.removeMessages(AdvanceHandler.MSG_ADVANCE);
        Message msg = handler.obtainMessage(AdvanceHandler.MSG_ADVANCE);
        handler.sendMessageDelayed(msg, delayMillis);
        // Start of the current interval, used to compute the time left when advancing stops.
        lastTime = System.currentTimeMillis();
    }

    private void updateRunning() {
        boolean running = enabled && !advanceableViews.isEmpty();
        // Only a change of state schedules or cancels, so repeated calls do not restart the
        // interval.
        if (running != this.running) {
            this.running = running;
            if (running) {
                long delay = remainingDelay != -1
                    ? remainingDelay
                    : AdvanceHandler.DEFAULT_ADVANCE_INTERVAL;
                remainingDelay = -1;
                scheduleAdvance(delay);
            } else {
                // Time left is saved only when stopping with views still present. E.g. stopping
                // 5,000 ms into the 20,000 ms interval saves 15,000; an overdue interval saves 0.
                if (!advanceableViews.isEmpty()) {
                    long elapsed = System.currentTimeMillis() - lastTime;
                    remainingDelay = Math.max(0, AdvanceHandler.DEFAULT_ADVANCE_INTERVAL - elapsed);
                }
                handler.removeMessages(AdvanceHandler.MSG_ADVANCE);
                handler.removeMessages(AdvanceHandler.MSG_ADVANCE_WIDGET);
            }
        }
    }

    public final void reset() {
        // Views are cleared first, so the disable below saves no remaining delay.
        advanceableViews.clear();
        setEnabled(false);
    }

    /**
     * Removes a view from the views to be advanced.
     * @param view Root view of the widget to remove.
     */
    public final void removeView(View view) {
        if (advanceableViews.containsKey(view)) {
            advanceableViews.remove(view);
            updateRunning();
        }
    }

    /**
     * Add a view to be advanced to the list of views.
     * @param view Root  view of the widget added.
     * @param info Appwidget provider info thats holds the AutoAdvanceViewId.
     */
    public final void addAdvanceableView(View view, AppWidgetProviderInfo info) {
        // Views without an auto-advance id, or whose child is not Advanceable, are never
        // registered. The root view is the key, so adding it again replaces its info.
        if (info.autoAdvanceViewId != -1) {
            View childView = view.findViewById(info.autoAdvanceViewId);
            if (childView instanceof Advanceable) {
                advanceableViews.put(view, info);
                ((Advanceable) childView).fyiWillBeAdvancedByHostKThx();
                updateRunning();
            }
        }
    }

    /**
     * Start advancing.
     * @param advance should advance.
     */
    public final void setEnabled(boolean advance) {
        enabled = advance;
        updateRunning();
    }

}
