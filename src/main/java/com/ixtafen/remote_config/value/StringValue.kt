/*
 * Holds one config value as text, either fixed or picked from a list of condition-keyed entries,
 * and converts it to each primitive type on request. ChainedValue calls a parse method only when
 * no fallback is attached. Each parser trims the text. A STATIC value with null or empty text
 * skips parsing and returns zero, false or an empty string.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.model.Condition
import com.ixtafen.remote_config.model.Entry

internal class StringValue(
    source: EwAnalyticsSDK.ValueSource,
    text: String?,
    private val values: ArrayList<Entry<String, Condition>>?,
    fallbackText: String?
) : ChainedValue() {

    constructor(source: EwAnalyticsSDK.ValueSource, text: String?) : this(source, text, null, null)

    constructor(source: EwAnalyticsSDK.ValueSource, values: ArrayList<Entry<String, Condition>>) : this(source, null, values, null)

    override val ownSource: EwAnalyticsSDK.ValueSource = source

    /**
     * A null or empty text is replaced by fallbackText when one is given, so StringValue(src, "",
     * null, "7") reads as "7". The list-only constructor passes no fallbackText, which leaves text
     * null.
     */
    private val text = if (text.isNullOrEmpty() && fallbackText != null) fallbackText else text

    private val _asString: String get() = asString().trim()
    /**
     * Every parser checks this first, so a STATIC value with null or empty text never throws, even
     * if it has entries.
     */
    private val hasFixedTextOrEmpty get() = ownSource == EwAnalyticsSDK.ValueSource.STATIC && text.isNullOrEmpty()

    override fun parseFloat(): Float {
        if (hasFixedTextOrEmpty) return 0f
        val trimmed = _asString
        return try {
            trimmed.toFloat()
        } catch (e: NumberFormatException) {
            // For example, text " 4x " gives "[Value: 4x] cannot be converted to a float." with
            // the NumberFormatException as the cause.
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", trimmed, "float"), e)
        }
    }

    override fun parseInt(): Int {
        if (hasFixedTextOrEmpty) return 0
        val trimmed = _asString
        return try {
            trimmed.toInt()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", trimmed, "int"), e)
        }
    }

    override fun parseLong(): Long {
        if (hasFixedTextOrEmpty) return 0L
        val trimmed = _asString
        return try {
            trimmed.toLong()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", trimmed, "long"), e)
        }
    }

    override fun rawString(): String {
        if (hasFixedTextOrEmpty) return ""
        // Without fixed text, the key of the first entry in list order whose condition currently
        // matches is returned. If nothing matches or there is no list, the result is an empty
        // string.
        return text ?: values?.firstOrNull { it.value.isMatched() }?.key ?: ""
    }

    override fun parseBoolean(): Boolean {
        if (hasFixedTextOrEmpty) return false
        val trimmed = _asString
        return try {
            // Kotlin's toBoolean returns true only for "true" in any letter case, so any other
            // text gives false.
            trimmed.toBoolean()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", trimmed, "boolean"), e)
        }
    }

    override fun parseDouble(): Double {
        if (hasFixedTextOrEmpty) return 0.0
        val trimmed = _asString
        return try {
            trimmed.toDouble()
        } catch (e: NumberFormatException) {
            throw IllegalArgumentException(String.format("[Value: %s] cannot be converted to a %s.", trimmed, "double"), e)
        }
    }

    override fun toString(): String = asString()

    companion object
}
