/*
 * Adapts a Firebase Remote Config value to the ChainedValue contract by mapping Firebase's source
 * constant onto the SDK's ValueSource and passing each typed parse to the matching Firebase
 * accessor.
 */
package com.ixtafen.config.firebase

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class FirebaseConfigValue(proxy: FirebaseRemoteConfigValue) : ChainedValue() {
    private val proxy: FirebaseRemoteConfigValue = proxy
    /**
     * Default-source and unrecognised constants both map to LOCAL, so only REMOTE and STATIC keep
     * a category of their own.
     */
    override val ownSource: EwAnalyticsSDK.ValueSource
        get() = when (proxy.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> EwAnalyticsSDK.ValueSource.REMOTE
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> EwAnalyticsSDK.ValueSource.STATIC
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> EwAnalyticsSDK.ValueSource.LOCAL
            else -> EwAnalyticsSDK.ValueSource.LOCAL
        }
    override fun parseDouble(): Double {
        return proxy.asDouble()
    }

    override fun parseFloat(): Float {
        return proxy.asDouble().toFloat()
    }

    override fun parseLong(): Long {
        return proxy.asLong()
    }

    /**
     * Int is narrowed from the long reading and wraps on overflow by Kotlin's conversion rules, so
     * a long of 4294967301 becomes 5.
     */
    override fun parseInt(): Int {
        return proxy.asLong().toInt()
    }

    override fun parseBoolean(): Boolean {
        return proxy.asBoolean()
    }

    override fun rawString(): String {
        return proxy.asString()
    }
}
