/*
 * Runs one shared timer that, while any listener is registered, fires every intervalMs (8000 ms,
 * with the first tick after the same delay). On each tick it plays an 800 ms linear 0-to-1
 * ValueAnimator on the main looper and passes each frame's value to all listeners. addListener
 * ignores duplicates and starts the timer, and removing the last listener cancels it. The timer
 * thread only sends message 1001, so the animation and the listener callbacks run on the main
 * thread.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.LinearInterpolator
import java.util.Timer
import java.util.TimerTask

internal class FaButtonAnimator {
    private var timer: Timer? = null
    private val handler = TickHandler()

    companion object {
        private val instance = FaButtonAnimator()
        private val listeners = ArrayList<AnimationListener>()
        private var intervalMs = 8000L
        private var animationDuration = 800L

        fun getListeners(): MutableList<AnimationListener> {
            return FaButtonAnimator.listeners
        }
        /**
         * 添加一个监听器监听动画事件
         *
         * @param listener 添加的监听器
         */
        fun addListener(listener: AnimationListener) {
            if (!getListeners().contains(listener)) {
                getListeners().add(listener)
                // Does nothing if the timer is already running, so adding a second listener does
                // not add a second schedule.
                instance.startTimer()
            }
        }

        fun removeListener(listener: AnimationListener) {
            if (getListeners().contains(listener)) {
                getListeners().remove(listener)
                if (getListeners().isEmpty()) {
                    instance.stopTimer()
                }
            }
        }
    }

    private fun startAnimation() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = animationDuration
            interpolator = LinearInterpolator()
            addUpdateListener {
                notifyProgress(it.animatedValue as Float)
            }
        }.start()
    }

    private fun notifyProgress(progress: Float) {
        listeners.forEach {
            it.onProgress(progress)
        }
    }

    private fun startTimer() {
        if (timer == null) {
            timer = Timer("fabutton")
            timer!!.schedule(object : TimerTask() {
                override fun run() {
                    // ValueAnimator must be started on a Looper thread, so the Timer thread only
                    // hands the tick to the main-looper handler.
                    handler.sendEmptyMessage(1001)
                }
            }, intervalMs, intervalMs)
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is cleared and startTimer then
     * builds a new one.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    @SuppressLint("HandlerLeak")
    private inner class TickHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1001) {
                startAnimation()
            }
        }
    }
}
