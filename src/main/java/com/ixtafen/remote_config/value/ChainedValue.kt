package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

// Every read goes to the attached fallback value first, if there is one.
abstract class ChainedValue : Value() {
    protected abstract val ownSource: EwAnalyticsSDK.ValueSource
    private var sourceOverride = EwAnalyticsSDK.ValueSource.LOCAL

    /**
     * A fallback, when attached, answers every read; this value's own text and parsers are used
     * only when there is none.
     */
    final override fun asString(): String = fallback?.asString() ?: rawString()
    final override fun asBoolean(): Boolean = fallback?.asBoolean() ?: parseBoolean()
    /**
     * Reports the fallback's source while one is attached, so the source matches whichever value
     * produced the data. While forced, it reports the source last set instead of its own.
     */
    final override var source: EwAnalyticsSDK.ValueSource
        get() = fallback?.source ?: if (forced) sourceOverride else ownSource
        set(value) {
            this.sourceOverride = value
        }

    final override fun asFloat(): Float = fallback?.asFloat() ?: parseFloat()
    final override fun asDouble(): Double = fallback?.asDouble() ?: parseDouble()
    final override fun asInt(): Int = fallback?.asInt() ?: parseInt()
    final override fun asLong(): Long = fallback?.asLong() ?: parseLong()

    protected abstract fun rawString(): String
    protected abstract fun parseBoolean(): Boolean

    protected abstract fun parseFloat(): Float
    protected abstract fun parseDouble(): Double
    protected abstract fun parseInt(): Int
    protected abstract fun parseLong(): Long

    private var fallback: ChainedValue? = null

    /**
     * Returns the current fallback and detaches it in one step, so later reads fall back to this
     * value's own parsing.
     */
    fun takeFallback(): ChainedValue? = fallback.also {
        this.fallback = null
    }

    var forced = false
}
