/*
 * A BaseLogger singleton whose tag is a fixed event-log name, with forceLogging set once from a
 * debug system property.
 */
package com.ixtafen.event.remote

import com.ixtafen.remote_config.log.BaseLogger

object RemoteEventLogConfig: BaseLogger() {
    override val tag: String
        get() = eventName

    private var eventName = "EwAnalyticsLog-Event"

    init {
        forceLogging = readSystemProperty("debug.ewanalytics.event.log")
    }
}
