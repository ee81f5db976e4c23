/*
 * Steps the indicator's page spring to the current uptime and redraws it, re-posting itself every
 * 16 ms until the spring is near rest.
 */
package com.sonyericsson.home.layer;

import android.os.SystemClock;

final class IndicatorSlideRunnable implements Runnable {
    final PaneIndicator indicator;

    IndicatorSlideRunnable(PaneIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        indicator.pageSpring.update(SystemClock.uptimeMillis());
        if (!indicator.pageSpring.isNear(0.01F, 0.003921569F)) {
            indicator.postDelayed(this, 16);
        }
        indicator.show();
    }
}
