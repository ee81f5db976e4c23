/*
 * Runs on the main handler after a task's execute step; it finishes the task unless cancelled,
 * resets the shared state, and starts the next task.
 */
package com.sonyericsson.util;

final class WorkerCompleter implements Runnable {
    final Worker worker;

    WorkerCompleter(final Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        if (!worker.cancelled) {
            worker.current.finish();
        }
        // Clearing current before startNext is what lets the next queued task begin.
        worker.current = null;
        worker.cancelled = false;
        worker.startNext();
    }
}
