/*
 * Steps the indicator's index spring to the current uptime and redraws it, re-posting itself every
 * 16 ms until the spring is near rest.
 */
package com.sonyericsson.home.layer;

import android.os.SystemClock;

final class IndicatorFadeRunnable implements Runnable {
    final PaneIndicator indicator;

    IndicatorFadeRunnable(PaneIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        indicator.indexSpring.update(SystemClock.uptimeMillis());
        if (!indicator.indexSpring.isNear(0.01F, 0.003921569F)) {
            indicator.postDelayed(this, 16);
        }
        indicator.show();
    }
}
