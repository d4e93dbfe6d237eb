/*
 * Base type for config values, read through typed accessors. Equality, hashing and toString all go
 * through asString, so two values with the same text are equal whatever their source.
 */
package com.ixtafen.remote_config.value

import com.ixtafen.remote_config.EwAnalyticsSDK

abstract class Value {
    abstract val source: EwAnalyticsSDK.ValueSource
    abstract fun asString(): String
    abstract fun asBoolean(): Boolean
    abstract fun asFloat(): Float
    abstract fun asDouble(): Double
    abstract fun asInt(): Int
    abstract fun asLong(): Long

    override fun equals(other: Any?): Boolean =
        this === other || (other != null && other is Value && asString() == other.asString())

    override fun hashCode(): Int = asString().hashCode()

    override fun toString(): String = asString()

    companion object
}
