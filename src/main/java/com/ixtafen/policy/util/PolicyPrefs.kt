/*
 * Wraps SharedPreferences with typed getters that do not throw. Each getter passes its key and
 * default to getValue along with a getter object, and getValue returns the default when the key is
 * absent or the read fails. Writes go through edit(), which returns the underlying editor.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

class PolicyPrefs(private val instance: SharedPreferences) {

    /**
     * Each getter object adapts one SharedPreferences read to a shared function type, so getValue
     * can stay generic.
     */
    object IntGetter: (SharedPreferences, String, Int) -> Int {
        override fun invoke(sharedPrefs: SharedPreferences, key: String, defValue: Int): Int {
            return sharedPrefs.getInt(key, defValue)
        }
    }

    object LongGetter: (SharedPreferences, String, Long) -> Long {
        override fun invoke(sharedPrefs: SharedPreferences, key: String, defValue: Long): Long {
            return sharedPrefs.getLong(key, defValue)
        }
    }

    object FloatGetter: (SharedPreferences, String, Float) -> Float {
        override fun invoke(sharedPrefs: SharedPreferences, key: String, defValue: Float): Float {
            return sharedPrefs.getFloat(key, defValue)
        }
    }

    object BooleanGetter: (SharedPreferences, String, Boolean) -> Boolean {
        override fun invoke(sharedPrefs: SharedPreferences, key: String, defValue: Boolean): Boolean {
            return sharedPrefs.getBoolean(key, defValue)
        }
    }

    object StringGetter: (SharedPreferences, String, String) -> String {
        override fun invoke(sharedPrefs: SharedPreferences, key: String, defValue: String): String {
            // getString is declared nullable, so a null result falls back to the default.
            return sharedPrefs.getString(key, defValue) ?: defValue
        }
    }

    fun getInt(key: String, default: Int) = getValue(key, default, IntGetter)

    fun getLong(key: String, default: Long) = getValue(key, default, LongGetter)

    fun getFloat(key: String, default: Float) = getValue(key, default, FloatGetter)

    fun getBoolean(key: String, default: Boolean) = getValue(key, default, BooleanGetter)

    fun getString(key: String, defValue: String) = getValue(key, defValue, StringGetter)

    /**
     * The contains check returns early for absent keys. The catch covers a key stored with another
     * type, which SharedPreferences reports as ClassCastException; for example, getInt on a key
     * written with putString returns the default.
     */
    fun <T> getValue(key: String, default: T, call: (SharedPreferences, String, T) -> T): T {
        if (!instance.contains(key)) return default
        return try {
            call(instance, key, default)
        } catch (e: Exception) {
            default
        }
    }

    fun contains(key: String) = instance.contains(key)

    fun edit(): SharedPreferences.Editor = instance.edit()
}
