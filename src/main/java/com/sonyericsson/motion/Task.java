/*
 * A unit of work for Worker: run does the work, onComplete follows on the main thread, and the
 * fields hold Worker's scheduling state.
 */
package com.sonyericsson.motion;

public abstract class Task {
    final String name = null;

    boolean cancelled, interruptible;
    int priority;
    boolean runsOnMain;
    int sequence;

    public Task() {
        this((byte) 0);
    }

    private Task(final byte reserved) {
    }

    public abstract void run();

    public void onComplete() {

    }
}
