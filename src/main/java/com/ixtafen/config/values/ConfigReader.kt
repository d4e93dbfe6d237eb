/*
 * Picks a backing config provider from a requested source number and offers typed getters that all
 * go through the subclass's resolve. A requested Firebase, Umeng or Yifan source is kept only when
 * RemoteSourceResolver reports it available; otherwise it becomes 6, and any number outside 1–5
 * gets an EmptyConfigProvider. Each typed getter passes its default as a string into resolve and
 * returns the caller's typed default when the result is STATIC or when conversion throws.
 */
package com.ixtafen.config.values

import com.ixtafen.config.provider.BaseConfigProvider
import com.ixtafen.config.provider.CustomConfigProvider
import com.ixtafen.config.provider.EmptyConfigProvider
import com.ixtafen.config.provider.IxtafenConfigProvider
import com.ixtafen.config.provider.FirebaseConfigProvider
import com.ixtafen.config.provider.UmengConfigProvider
import com.ixtafen.config.provider.YifanConfigProvider
import com.ixtafen.config.util.RemoteSourceResolver
import com.ixtafen.config.util.SystemPropertyReader
import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.StringValue
import com.ixtafen.remote_config.value.Value

abstract class ConfigReader(requestedSource: Int) {

    companion object {
        /**
         * Read once, when the companion object is first initialized.
         */
        private var debugEnabled = SystemPropertyReader.getBoolean("debug.ewanalytics.config")

        /**
         * For key "timeout" this reads property "debug.ewanalytics.config.timeout"; a missing or
         * blank property, or debug being off, yields null so callers fall through to the store.
         */
        fun getDebugOverride(key: String): ChainedValue? = if (debugEnabled) {
            SystemPropertyReader.getProperty("debug.ewanalytics.config.$key")
                ?.takeIf { it.isNotBlank() }
                ?.let { StringValue(ValueSource.REMOTE, it) }
        } else null
    }

    // 1 = Firebase, 2 = Umeng, 3 = Yifan, 4 = custom, 5 = Ixtafen; an unavailable SDK falls back to 6
    val sourceType = when (requestedSource) {
        1 -> if (RemoteSourceResolver.isFirebase) requestedSource else 6
        2 -> if (RemoteSourceResolver.isUmeng) requestedSource else 6
        3 -> if (RemoteSourceResolver.isYifan) requestedSource else 6
        else -> requestedSource
    }

    /**
     * Initialized after sourceType because property initializers run in declaration order.
     */
    protected val store: BaseConfigProvider = when (sourceType) {
        1 -> FirebaseConfigProvider()
        2 -> UmengConfigProvider()
        3 -> YifanConfigProvider()
        4 -> CustomConfigProvider()
        5 -> IxtafenConfigProvider()
        else -> EmptyConfigProvider()
    }

    /**
     * Implementations must mark the result STATIC when nothing better than defaultValue was found,
     * because readValue relies on that to return the typed default.
     */
    abstract fun resolve(key: String, defaultValue: String?): Value

    private fun <T> readValue(key: String, defaultValue: T, getter: Value.() -> T): T {
        // Example: getInt("n", 5) calls resolve("n", "5"); a STATIC result returns 5 without
        // parsing, and a getter that throws on the resolved text also returns 5.
        val value = resolve(key, defaultValue.toString())
        return if (value.source == ValueSource.STATIC) {
            defaultValue
        } else try {
            value.getter()
        } catch (_: Exception) {
            defaultValue
        }
    }

    fun getFloat(key: String, defaultValue: Float) = readValue(key, defaultValue) { asFloat() }
    fun getString(key: String, defaultValue: String) = readValue(key, defaultValue) { asString() }
    /**
     * Returns the provider's loadStage directly, without calling resolve.
     */
    fun getStoreVersion() = store.loadStage
    fun getInt(key: String, defaultValue: Int) = readValue(key, defaultValue) { asInt() }
    fun getLong(key: String, defaultValue: Long) = readValue(key, defaultValue) { asLong() }
    fun getBoolean(key: String, defaultValue: Boolean) = readValue(key, defaultValue) { asBoolean() }
    fun getDouble(key: String, defaultValue: Double) = readValue(key, defaultValue) { asDouble() }
}
