/*
 * Resolves each key from a debug override, then the store's non-blank value, then a STATIC
 * default, with no local cache. The chosen value is logged, passed to the condition, config and
 * analytics listeners, and then reported to the store with its third argument true.
 */
package com.ixtafen.config.values

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.DebugLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.value.StringValue
import com.ixtafen.remote_config.value.Value

class LayeredConfig(requestedSource: Int) : ConfigReader(requestedSource) {

    override fun resolve(key: String, defaultValue: String?): Value {
        val chainedValue = ConfigReader.getDebugOverride(key)
            ?: store.getValue2(key)
                ?.takeIf { it.asString().isNotBlank() }
            ?: StringValue(ValueSource.STATIC, defaultValue)
        DebugLog.run {
            if (isLoggable) {
                val source = when (chainedValue.source) {
                    ValueSource.REMOTE -> "source:remote"
                    ValueSource.LOCAL -> "source:local"
                    ValueSource.STATIC -> "source:static"
                }
                info("getValue", "[$key:${chainedValue.asString()}]", source)
            }
        }
        // The source is REMOTE while the condition listener runs and LOCAL for the config and
        // analytics listeners; the value returned is left LOCAL even when it came from the
        // default, so ConfigReader's readValue converts it instead of returning the typed default.
        return chainedValue.apply {
            forced = true
            source = ValueSource.REMOTE
            EwAnalyticsSDK.condition?.onAdded(key, this)
            source = ValueSource.LOCAL
            EwConfigSDK.config?.onValueChanged(key, this)
            EwConfigSDK.analytics?.onAdded(key, this)
            forced = false
            store.onValueChanged(key, this, true)
        }
    }
}
