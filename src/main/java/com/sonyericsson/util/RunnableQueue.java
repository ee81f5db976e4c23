/*
 * Holds a LinkedList of Runnables and one reusable NextRunnable posted to a main-thread Handler.
 * Each run pops one task, reposts itself if more remain, and then runs the task.
 */
package com.sonyericsson.util;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/**
 * Runs queued tasks one at a time on the main thread, one task per message, so that a long
 * series of tasks is spread over several frames. A task is taken off the queue before it runs,
 * so the last task sees an empty queue.
 */
public final class RunnableQueue {
    private final LinkedList queue = new LinkedList();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable runNext = new NextRunnable();

    /**
     * Queues a task. The first task of an empty queue is posted at once.
     */
    public void add(Runnable task) {
        queue.addLast(task);
        // A size of 1 means the queue was empty, so no runner is pending. Otherwise the pending
        // runner will reach this task in turn.
        if (queue.size() == 1) {
            handler.post(runNext);
        }
    }

    public boolean isEmpty() {
        return queue.isEmpty();
    }

    /**
     * Drops every task that has not run yet.
     */
    public void clear() {
        queue.clear();
        // Removing the pending runner stops it from firing for the cleared tasks. A later add
        // finds the queue empty and posts a new one.
        handler.removeCallbacks(runNext);
    }

    private final class NextRunnable implements Runnable {
        @Override
        public void run() {
            if (queue.isEmpty()) {
                return;
            }

            Runnable task = (Runnable) queue.removeFirst();
            // The next run is posted before the task runs. A task that adds to a non-empty queue
            // therefore finds a runner already pending, and add does not post a second one.
            if (!queue.isEmpty()) {
                handler.post(this);
            }

            task.run();
        }
    }
}
