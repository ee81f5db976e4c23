/*
 * Runs Worker's current task on the thread it was dispatched to unless the task is cancelled, then
 * posts the finisher to the main handler.
 */
package com.sonyericsson.motion;

final class TaskRunnable implements Runnable {
    final Worker worker;

    TaskRunnable(final Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        if (!worker.currentTask.cancelled) {
            worker.currentTask.run();
        }

        synchronized (worker.mainHandler) {
            worker.mainHandler.post(worker.finishRunnable);
        }
    }
}
