package com.ixtafen.easy.utils

import android.util.Log

/** SDKEasy's log (tag "SDKEasy"): info and debug lines only in debug mode, errors always. */
object LogUtil {
    private const val TAG = "SDKEasy"
    private var debug = false

    fun setDebug(debug: Boolean) {
        this.debug = debug
    }

    fun i(msg: String) {
        if (debug) Log.i(TAG, msg)
    }

    fun d(msg: String) {
        if (debug) Log.d(TAG, msg)
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    fun exception(e: Exception) {
        Log.e(TAG, e.message ?: e.toString(), e)
    }
}
