/*
 * When run, notifies the indicator's inactive-timeout callback if one is set, and does nothing if
 * the listener is null.
 */
package com.sonyericsson.home.layer;

final class IndicatorUpdateRunnable implements Runnable {
    final PaneIndicator indicator;

    IndicatorUpdateRunnable(PaneIndicator indicator) {
        this.indicator = indicator;
    }

    @Override
    public void run() {
        if (indicator.inactiveTimeoutListener != null) {
            indicator.inactiveTimeoutListener.onComplete();
        }
    }
}
