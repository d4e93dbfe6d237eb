/*
 * Logger for the config module with a fixed tag; forced logging is set once, at first use, from
 * either of two system properties.
 */
package com.ixtafen.config.log

import com.ixtafen.remote_config.log.BaseLogger

object DebugLog : BaseLogger() {
    private var logTag = "EwAnalyticsLog-Config"
    override val tag: String
        get() = logTag

    init {
        forceLogging = readSystemProperty("debug.ewanalytics.config.log") || readSystemProperty("debug.ixtafen.log")
    }
}
