package com.ixtafen.easy.manager

import android.os.Handler

/**
 * Load retries per key: each failure waits twice as long as the one before (2 s, 4 s, ... up to
 * 64 s); a success starts the key over.
 */
object DelayedManager {
    private val attempts = mutableMapOf<String, Int>()

    fun success(key: String) {
        attempts.remove(key)
    }

    fun retry(handler: Handler, key: String, block: () -> Unit) {
        val attempt = (attempts[key] ?: 0) + 1
        attempts[key] = attempt
        val delaySeconds = 1L shl minOf(attempt, 6)
        handler.postDelayed({ block() }, delaySeconds * 1000L)
    }
}
