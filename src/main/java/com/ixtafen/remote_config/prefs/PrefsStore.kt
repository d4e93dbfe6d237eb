/*
 * Thin wrapper over SharedPreferences whose reads fall back to a default when the key is missing
 * or the read throws.
 */
package com.ixtafen.remote_config.prefs

import android.content.SharedPreferences

internal class PrefsStore(instance: SharedPreferences) {
    private var prefs = instance

    fun edit(): SharedPreferences.Editor {
        return prefs.edit()
    }

    /**
     * If the stored value has another type, the read throws, and the method returns o.
     */
    fun <T> getValue(key: String, o: T, call: SharedPreferences.(String, T) -> T): T {
        var result = o
        if (prefs.contains(key)) {
            result = try {
                prefs.call(key, result)
            } catch (e: Exception) {
                result
            }
        }
        return result
    }

    @Suppress("SameParameterValue")
    fun getString(key: String, defValue: String) = getValue(key, defValue) { k, d ->
        getString(k, d) ?: d
    }
}
