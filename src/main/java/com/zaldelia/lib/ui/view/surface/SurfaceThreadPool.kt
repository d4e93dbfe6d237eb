/*
 * Runs submitted tasks on a lazily built ThreadPoolExecutor and shuts it down after 90 seconds
 * without new work. Each finished task posts MSG_IDLE to the handler, which restarts a 90 s timer
 * task. executeTask cancels that timer and rebuilds the executor if it was shut down.
 */
package com.zaldelia.lib.ui.view.surface

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class SurfaceThreadPool {
    companion object {
        /**
         * Read only when createExecutor runs, so setPoolSize must come before the next executor is
         * built.
         */
        private var POOL_SIZE = 2
        private const val MAX_IDLE_TIME = 300
        private const val MSG_IDLE = 10000

        fun setPoolSize(maxThreadSize: Int) {
            POOL_SIZE = maxThreadSize
        }
    }

    /**
     * Bound to the looper of the thread that constructs the pool. Returning false lets
     * Handler.handleMessage run as well.
     */
    private val handler: Handler = Handler(Handler.Callback {
        if (it.what == MSG_IDLE) {
            scheduleIdleTask()
        }
        false
    })

    private var timer: Timer? = null
    private var idleTask: TimerTask? = null
    private var executor: ThreadPoolExecutor? = null

    private fun shutdownPool() {
        if (executor != null && !executor!!.isShutdown) {
            // shutdownNow interrupts running tasks and drops queued ones.
            executor!!.shutdownNow()
        }
    }

    private fun createExecutor() {
        executor = ThreadPoolExecutor(
            1, POOL_SIZE, MAX_IDLE_TIME.toLong(),
            TimeUnit.SECONDS, LinkedBlockingDeque(), ThreadPoolExecutor.CallerRunsPolicy()
        )
    }

    private fun cancelIdleTask() {
        idleTask?.let {
            it.cancel()
            idleTask = null
        }
    }

    // Shuts the pool down once no task has been submitted for a while
    @Synchronized
    private fun scheduleIdleTask() {
        idleTask?.let {
            it.cancel()
            idleTask = null
        }
        idleTask = object : TimerTask() {
            override fun run() {
                synchronized(this@SurfaceThreadPool) {
                    // The identity check skips shutdown when this task was replaced by a newer one
                    // while waiting for the lock.
                    if (idleTask === this) shutdownPool()
                }
                cancel()
            }
        }
        (timer ?: Timer(true).also { timer = it }).schedule(idleTask, 90000L)
    }

    @Synchronized
    fun executeTask(runnable: Runnable) {
        if (executor == null) {
            createExecutor()
        } else if (executor!!.isShutdown) {
            createExecutor()
        }
        cancelIdleTask()
        executor!!.submit(Runnable {
            runnable.run()
            handler.sendEmptyMessage(MSG_IDLE)
        })
    }
}
