package com.sonyericsson.home.widget;

import android.appwidget.AppWidgetProviderInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Advanceable;

/**
 * Message handler that takes care of advancing the widgets.
 */
final class AdvanceHandler
extends Handler {
    static final int MSG_ADVANCE = 1;
    static final int MSG_ADVANCE_WIDGET = 0;
    /**
     * 20 seconds between advance rounds.
     */
    static final long DEFAULT_ADVANCE_INTERVAL = 20 * 1000;

    private static final long ADVANCE_WIDGET_DELAY = 250;

    final WidgetAdvancer advancer;

    /**
     * Constructor.
     * @param advancer The instance handling the advance of the widgets.
     */
    AdvanceHandler(WidgetAdvancer advancer) {
        this.advancer = advancer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_ADVANCE:
                // Advance all widgets with a delay of ADVANCE_WIDGET_DELAY between them...
                int i = 0;

                for (View key : advancer.advanceableViews.keySet()) {
                    AppWidgetProviderInfo info = advancer.advanceableViews.get(key);

                    View widgetView = key.findViewById(info.autoAdvanceViewId);
                    // Staggers each round, e.g. the third view (i = 2) advances 500 ms after the
                    // message. Views whose child is no longer Advanceable still take a slot.
                    long delay = i * ADVANCE_WIDGET_DELAY;
                    if (widgetView instanceof Advanceable) {
                        postDelayed(new AdvanceRunnable(this, widgetView), delay);
                    }
                    i++;
                }

                // Now schedule the advancement of all widgets again.
                advancer.scheduleAdvance(DEFAULT_ADVANCE_INTERVAL);
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
