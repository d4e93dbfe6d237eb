/*
 * Runs background work on one worker thread and posts actions to the main thread. Tasks wait in an
 * unbounded queue and run one at a time in order. shutdownWorker interrupts the running task and
 * drops queued ones, and after that the pool rejects any new submitTask or runInBackground call.
 */
package com.ixtafen.feedback.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutor {
    final ThreadPoolExecutor executor;
    final Handler mainHandler;

    public TaskExecutor() {
        super();
        mainHandler = new Handler(Looper.getMainLooper());
        executor = new WorkerPool();
    }

    public Future<?> submitTask(Runnable task) {
        return executor.submit(task);
    }

    public void runInBackground(Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs at once when already on the main thread, so the action finishes before this returns;
     * otherwise it is queued on the main looper.
     */
    public void runOnMainThread(Runnable action) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Always posts, even from the main thread; delay is in milliseconds.
     */
    public void runOnMainThreadDelayed(int delay, Runnable action) {
        mainHandler.postDelayed(action, delay);
    }

    public void shutdownWorker() {
        if (!executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    static final class WorkerPool extends ThreadPoolExecutor {

        public WorkerPool() {
            super(1, 1, 0L, TimeUnit.MILLISECONDS,
                  new LinkedBlockingQueue<>(), new WorkerThreadFactory());
        }

        /**
         * Stops the pool accepting tasks when it is finalized.
         */
        @Override
        protected void finalize() {
            super.finalize();

            this.shutdown();
        }
    }

    /**
     * Worker threads are named FeedbackWorker and set to non-daemon and normal priority, whatever
     * the creating thread uses.
     */
    static final class WorkerThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(Runnable r) {
            Thread result = new Thread(r, "FeedbackWorker");

            if (result.isDaemon()) {
                result.setDaemon(false);
            }

            if (result.getPriority() != Thread.NORM_PRIORITY) {
                result.setPriority(Thread.NORM_PRIORITY);
            }

            return result;
        }
    }
}
