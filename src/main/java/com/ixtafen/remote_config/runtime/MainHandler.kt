/*
 * Handler bound by default to the main looper, with a shared instance and static helpers that post
 * runnables immediately or after a delay.
 */
package com.ixtafen.remote_config.runtime

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainHandler(looper: Looper, callback: Callback?) : Handler(looper, callback) {
    constructor() : this(Looper.getMainLooper(), null)

    private var suppressDispatch = false

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    override fun dispatchMessage(msg: Message) {
        // While suppressDispatch is true, messages and posted runnables are dropped when they come
        // due instead of being run.
        if (!suppressDispatch) {
            super.dispatchMessage(msg)
        }
    }

    companion object {

        private val instance : MainHandler = MainHandler()

        val MAIN_INSTANCE: MainHandler
            get() = instance

        fun postDelayed(runnable: Runnable, delayMillis: Long) {
            MAIN_INSTANCE.postDelayed(runnable, delayMillis)
        }

        infix fun post(runnable: Runnable) {
            MAIN_INSTANCE.post(runnable)
        }

    }


}
