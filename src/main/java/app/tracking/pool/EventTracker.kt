/*
 * Base for key-value pools: subclasses supply raw getValue and putValue storage, and the typed
 * getters and putters add type checks and change detection on top. Each typed getter registers the
 * key with KeyBitmask and returns null when the value is absent or of another type. Each typed
 * putter writes only when the new value differs from what the matching getter returns, then
 * reports through ListenerRegistry, so listeners see the value already stored.
 */
package app.tracking.pool

import app.tracking.ListenerRegistry
import util.date.KeyBitmask

abstract class EventTracker {

    private fun <T> updateIfChanged(
        key: String,
        value: T,
        getter: (String) -> T
    ) {
        val oldVal: T = getter.invoke(key)

        // Example: with 3 stored, putInt(key, 3) neither writes nor notifies, while putInt(key, 4)
        // stores 4 and reports 3 as old; a stored String reads as null to getInt, so it is
        // replaced and reported with no old value.
        if (value != oldVal) {
            putValue(key, value)

            // 通知值变化
            ListenerRegistry.notifyValueChanged(key, value as Any, oldVal, this)
        }
    }

    abstract fun getValue(key: String): Any?
    operator fun get(key: String): Any? = getValue(key)
    abstract fun <T> putValue(key: String, value: T)

    fun getInt(key: String): Int? {
        KeyBitmask.register(key)
        val value = getValue(key)
        return if (value is Int) {
            value
        } else {
            null
        }
    }

    fun putInt(key: String, value: Int) {

        updateIfChanged(key, value) {
            getInt(it)
        }
    }

    fun getLong(key: String): Long? {
        KeyBitmask.register(key)
        val value = getValue(key)
        return if (value is Long) {
            value
        } else {
            null
        }
    }

    fun putLong(key: String, value: Long) {
        updateIfChanged(key, value) {
            getLong(it)
        }
    }

    fun getFloat(key: String): Float? {
        KeyBitmask.register(key)
        val value = getValue(key)
        return if (value is Float) {
            value
        } else {
            null
        }
    }

    fun putFloat(key: String, value: Float) {

        updateIfChanged(key, value) {
            getFloat(it)
        }
    }

    fun getString(key: String): String? {
        KeyBitmask.register(key)
        val value = getValue(key)
        return if (value is String) {
            value
        } else null
    }

    fun putString(key: String, value: String) {
        updateIfChanged(key, value) {
            getString(it)
        }
    }

    fun getBoolean(key: String): Boolean? {
        KeyBitmask.register(key)
        val value = getValue(key)
        return if (value is Boolean) {
            value
        } else {
            null
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        updateIfChanged(key, value) {
            getBoolean(it)
        }
    }
}
