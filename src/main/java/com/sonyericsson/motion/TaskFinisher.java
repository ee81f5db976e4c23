/*
 * Runs on the main thread after a task: calls onComplete, then clears currentTask before
 * scheduleNext, which dispatches only when currentTask is null.
 */
package com.sonyericsson.motion;

final class TaskFinisher implements Runnable {
    final Worker worker;

    TaskFinisher(final Worker worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.currentTask.onComplete();

        worker.currentTask = null;

        worker.scheduleNext();
    }
}
