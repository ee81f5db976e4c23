package com.sonyericsson.home.stk;

/**
 * Runnable that tells service to call stopSelf for specified start id
 */
final class StopSelfRunnable implements Runnable {

    final StkCommandService service;

    final int startId;

    StopSelfRunnable(StkCommandService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    @Override
    public final void run() {
        // stopSelf(startId) has no effect if a later start request arrived after this one.
        service.stopSelf(startId);
    }

}
