/*
 * Runs on the worker thread; it executes the current task unless cancelled, then always posts the
 * completer.
 */
package com.sonyericsson.util;

final class WorkerRunnable implements Runnable {
    final Worker worker;

    WorkerRunnable(final Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        if (!worker.cancelled) {
            worker.current.execute();
        }
        worker.mainHandler.post(worker.completer);
    }
}
