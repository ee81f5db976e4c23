/*
 * Runs the widget from the activity's own package in a standalone activity. onCreate loads the
 * class named package plus ".SemcWidget" through the proxy, wires it to an ActivityWidgetHost and
 * asks it to configure. It then shows the widget, waits for the host's onConfigured callback, or
 * removes it and finishes. Each later lifecycle callback is forwarded to the matching proxy call.
 */
package com.sonyericsson.advancedwidget.framework;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import java.util.UUID;

/**
 * This class is used to run AdvWidgets in a standalone activity.
 */
public abstract class WidgetTestActivity extends Activity {
    /**
     * The AdvWidget running in this activity.
     */
    AdvWidgetProxy proxy;

    private AdvWidgetHost host = new ActivityWidgetHost(this);
    boolean configuring = false;
    private boolean skipSuper = false;
    private RelativeLayout rootLayout;
    RelativeLayout widgetContainer;

    final void addWidgetToLayout() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int[] xy = proxy.getSpanXY();
        // The span counts cells of a 4-by-5 grid over the screen; for example, a span of {2, 1} on
        // a 480x800 display gives 240x160 pixels.
        int width = (xy[0] * dm.widthPixels) / 4;
        int height = (xy[1] * dm.heightPixels) / 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        rootLayout.addView(proxy.getContentView(), 0, params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!skipSuper) {
            super.onCreate(savedInstanceState);
        }
        rootLayout = new RelativeLayout(WidgetTestActivity.this);
        widgetContainer = new RelativeLayout(WidgetTestActivity.this);
        rootLayout.addView(widgetContainer);

        // Advanced Widget setup
        // If skipSuper is set to true, the Activity super calls, finish and
        // setContentView are skipped.
        proxy = AdvWidgetProxy.createFromPackage(WidgetTestActivity.this, getPackageName());
        if (proxy == null) {
            throw new RuntimeException("createAdvWidgetProxy failed!");
        }
        // Id, host and activity are passed before onCreate, the same order
        // AdvWidgetProxy.initialize uses.
        proxy.setId(UUID.randomUUID());
        proxy.init(host);
        proxy.setActivity(WidgetTestActivity.this);
        proxy.onCreate(WidgetTestActivity.this);
        // -1: failed, 0: configuration pending, 1: configured
        switch (proxy.configure(WidgetTestActivity.this)) {
            // Failure: remove also destroys the widget here, since onCreate has already run.
            case -1:
                proxy.remove();
                if (!skipSuper) {
                    finish();
                }
                break;
            // Pending: the host's onConfigured later either adds the widget or removes it and
            // finishes.
            case 0:
                configuring = true;
                break;
            case 1:
                addWidgetToLayout();
                break;
            default:
                break;
        }

        if (!skipSuper) {
            setContentView(rootLayout);
        }
    }

    @Override
    protected void onDestroy() {
        if (!skipSuper) {
            super.onDestroy();
        }
        // destroy stops and pauses the widget first as needed; remove then only sends remove,
        // because destroy has cleared the initialized flag.
        proxy.destroy();
        proxy.remove();
    }

    @Override
    protected void onPause() {
        if (!skipSuper) {
            super.onPause();
        }
        proxy.pause();
    }

    @Override
    protected void onResume() {
        if (!skipSuper) {
            super.onResume();
        }
        proxy.resume();
    }

    @Override
    protected void onStart() {
        if (!skipSuper) {
            super.onStart();
        }
        proxy.start();
    }

    @Override
    protected void onStop() {
        if (!skipSuper) {
            super.onStop();
        }
        proxy.stop();
    }
}
