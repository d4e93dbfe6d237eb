/*
 * Central object holding SDK switches and enums; remote config reads forward to
 * EwEventSDK.getConfigValue, and a ConfigObserver can be stored and read back.
 */
package com.ixtafen.remote_config

import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.callback.ConfigObserver

object EwAnalyticsSDK {

    enum class ValueSource {
        STATIC, LOCAL, REMOTE
    }

    enum class AnalyticsPlatform {
        FIREBASE, UMENG, YIFAN
    }

    enum class RemoteSource {
        FIREBASE, UMENG, YIFAN, CONFIG_JSON_notSupportYet, CUSTOM
    }

    private var remoteEnabled = true

    private var analyticsEnabled = true

    /**
     * Calls the supplier only while remoteEnabled is true and otherwise returns the fallback, so
     * getRemoteValue then yields null.
     */
    private fun <T> resolveValue(o: T, a: () -> T): T {
        return if (remoteEnabled) a() else o
    }

    @JvmStatic
    fun getRemoteValue(name: String): String? = resolveValue(null) {
        EwEventSDK.getConfigValue(name)
    }

    var condition: ConfigObserver? = null
    fun getObserver(): ConfigObserver? = condition
}
