/*
 * Runs Tasks one at a time on a background HandlerThread and finishes each on the handler of the
 * thread that created the Worker. enqueue appends a task after dropping queued tasks it replaces,
 * and startNext moves the head into current and posts WorkerRunnable. That runnable executes the
 * task and posts WorkerCompleter back to mainHandler, which calls finish, clears current and
 * starts the next task. The current and cancelled fields are shared between those two threads, and
 * the creating thread needs a Looper for mainHandler.
 */
package com.sonyericsson.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public final class Worker {
    private final static HashMap workers =
        new HashMap();

    /**
     * Creates one Worker per int key on first request and returns that same instance afterwards.
     * The key is also passed to HandlerThread as its thread priority.
     */
    public static Worker forThread(final int tid) {
        Integer tids = Integer.valueOf(tid);
        Worker worker = (Worker) workers.get(tids);
        if (worker == null) {
            worker = new Worker(tid);
            workers.put(tids, worker);
        }
        return worker;
    }

    private final LinkedList queue = new LinkedList();
    private final String threadName;
    private final Runnable runner = new WorkerRunnable(this);
    final Runnable completer = new WorkerCompleter(this);
    final Handler mainHandler = new Handler();
    private Handler handler;
    Task current;
    /**
     * Read on the worker thread and reset on the main thread, hence volatile.
     */
    volatile boolean cancelled;

    private Worker(final int tid) {
        threadName = "Worker [" + tid + "]";
        final HandlerThread thread = new HandlerThread(threadName, tid);
        thread.start();
        Looper looper = thread.getLooper();
        // getLooper returns null only when the thread is no longer alive.
        if (looper == null) {
            throw new IllegalStateException();
        }
        handler = new Handler(looper);
        startNext();
    }

    /**
     * Only starts a task when none is running, so at most one task is in flight; the completer
     * calls this again to continue the queue.
     */
    final void startNext() {
        if (current == null && !queue.isEmpty()) {
            current = (Task) queue.removeFirst();
            Task task = current;
            handler.post(runner);
        }
    }

    /**
     * A running task is not stopped: the flag skips its execute if it has not started yet, and
     * always skips finish. Queued copies equal to the task are removed as well.
     */
    public final void cancel(final Task task) {
        if (task != null && task == current) {
            cancelled = true;
        }
        final Iterator iter = queue.iterator();
        while (iter.hasNext()) {
            Task other = (Task) iter.next();
            if (other.equals(task)) {
                iter.remove();
            }
        }
    }

    /**
     * Each queued task for which the new task's replaces returns true is dropped before the new
     * task is appended at the tail.
     */
    public final void enqueue(final Task task) {
        for (Iterator i = queue.iterator(); i.hasNext(); ) {
            final Task other = (Task) i.next();
            if (task.replaces(other)) {
                i.remove();
            }
        }
        queue.addLast(task);
        if (handler != null) {
            startNext();
        }
    }
}
