/*
 * Runs one task at a time from a priority queue. scheduleNext makes the best uncancelled task
 * currentTask and posts the shared TaskRunnable to the worker thread or the main thread;
 * TaskFinisher then calls onComplete on the main thread, clears currentTask and calls scheduleNext
 * again, so tasks never overlap. The queue object locks the queue, currentTask and the shutdown
 * flags. Shutdown records a request and quits the looper once nothing is queued.
 */
package com.sonyericsson.motion;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.PriorityQueue;

/**
 * Executes tasks sequentially on a separate thread. Also supports scheduling tasks to execute on the main thread.
 */
public final class Worker {
    private static final String TAG = Worker.class.getSimpleName();
    /**
     * Only removed from, in shutdown, where it also serves as the outer lock.
     */
    private static final ArrayList allWorkers = new ArrayList();

    /**
     * Once set, scheduleNext quits the looper as soon as the queue is empty.
     */
    private boolean shutdownRequested;
    /**
     * Set once the looper is told to quit; after that nothing more is dispatched.
     */
    private boolean quitting;

    protected final Handler mainHandler, workerHandler;
    protected final Runnable dispatchRunnable, finishRunnable;
    protected final PriorityQueue queue;
    protected final HandlerThread thread;
    protected final String threadName;
    protected final int priority;

    protected Task currentTask;
    /**
     * Grows with every post, giving tasks of equal priority first-in, first-out order.
     */
    protected int nextSequence;


    public Worker() {
        this((byte) 0);
    }

    /**
     * Must run on a thread with a Looper, because the main handler binds to the calling thread's
     * looper, and tasks marked runsOnMain run there.
     */
    public Worker(final byte reserved) {
        this.dispatchRunnable = new TaskRunnable(this);
        this.finishRunnable = new TaskFinisher(this);
        this.priority = 0;
        this.mainHandler = new Handler();
        this.threadName = "Worker [0]";
        this.queue = new PriorityQueue(11, new TaskComparator(this));
        this.thread = new HandlerThread(threadName, Process.THREAD_PRIORITY_DEFAULT);
        this.thread.start();
        // getLooper waits until the started thread has prepared its looper, and returns null if
        // the thread is no longer alive.
        final Looper looper = thread.getLooper();
        if (looper == null) {
            throw new IllegalStateException("Thread looper is null.");
        }

        this.workerHandler = new Handler(looper);

        // The queue is still empty here, so this call dispatches nothing.
        scheduleNext();
    }

    private void quitLooper() {
        synchronized (queue) {
            // Guarded by quitting so the looper is quit at most once; callers already hold the
            // queue lock, which Java lets the same thread take again.
            if (!quitting) {
                quitting = true;
                Looper looper = thread.getLooper();
                if (looper != null) {
                    looper.quit();
                }
            }
        }
    }

    public final void shutdown() {
        synchronized (allWorkers) {
            allWorkers.remove(this);

            synchronized (queue) {
                if (!quitting) {
                    shutdownRequested = true;
                    // While a task is running or waiting, the looper stays up, and scheduleNext
                    // quits it after the queue drains.
                    if (currentTask == null && queue.isEmpty()) {
                        quitLooper();
                    }
                }
            }
        }
    }

    private void enqueue(final Task task, final boolean interruptible) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot post null task.");
        }

        // Reposting clears cancellation and takes a new sequence, so the task goes behind tasks
        // posted in the meantime; every task gets priority 0, so only the sequence orders the
        // queue.
        task.cancelled = false;
        task.interruptible = interruptible;
        task.priority = 0;
        task.sequence = nextSequence++;

        synchronized (queue) {
            // A task that is already waiting is not added a second time.
            if (!queue.contains(task)) {
                queue.add(task);
            }
        }

        scheduleNext();
    }

    public final void post(final Task task) {
        enqueue(task, false);
    }

    public final void postInterruptible(final Task task) {
        enqueue(task, true);
    }

    public final void cancel(final Task task) {
        if (task == null) {
            throw new IllegalArgumentException("Cannot cancel null task.");
        }

        // A cancelled task that is still queued is skipped when scheduleNext reaches it, and
        // TaskRunnable skips run for a task cancelled before it starts; a running task gets a
        // thread interrupt only if it was posted as interruptible.
        task.cancelled = true;

        synchronized (queue) {
            if (currentTask == task && task.interruptible) {
                thread.interrupt();
            }
        }
    }

    protected final void scheduleNext() {
        synchronized (queue) {
            // Dispatches only when no task is current, which keeps tasks from overlapping.
            if (currentTask == null && !quitting && !queue.isEmpty()) {
                Task next;
                // Pops entries until it finds an uncancelled task or the queue is empty; e.g. with
                // [A cancelled, B], A is dropped and B runs, while [A cancelled] alone dispatches
                // nothing.
                do {
                    next = (Task) queue.remove();
                } while (next.cancelled && !queue.isEmpty());

                if (!next.cancelled) {
                    currentTask = next;
                    // runsOnMain chooses the looper that runs the task; onComplete goes through
                    // the main handler in both cases.
                    if (currentTask.runsOnMain) {
                        synchronized (mainHandler) {
                            mainHandler.post(dispatchRunnable);
                        }
                    } else {
                        workerHandler.post(dispatchRunnable);
                    }
                }
            }

            // Checked on every call, including the one TaskFinisher makes after each task, so a
            // pending shutdown completes once the queue is empty.
            if (shutdownRequested && queue.isEmpty()) {
                quitLooper();
            }
        }
    }

    @Override
    protected final void finalize() {
        try {
            shutdown();
        } finally {
            try {
                super.finalize();
            } catch (Throwable e) {

            }
        }
    }
}
