/*
 * Module logger whose output is forced on when either debug property reads true.
 */
package com.ixtafen.policy.log

import com.ixtafen.remote_config.log.BaseLogger

internal object PolicyLog: BaseLogger() {
    override val tag = "EwAnalyticsLog-Policy"
    init {
        forceLogging = readSystemProperty("debug.ewpolicy.log") || readSystemProperty("debug.ixtafen.log")
    }
}
