/*
 * Caches one shared-preferences entry, and the runtime type of the cached value chooses the typed
 * getter and putter. The first getValue loads the stored entry, or creates it from defaultValue or
 * the constructor value. After that, values come from memory. setValue writes through and also
 * counts as that first load.
 */
package com.ixtafen.policy.state

import android.content.Context
import com.ixtafen.policy.util.PolicyPrefsStore
import org.json.JSONArray
import org.json.JSONObject

internal class SpValue<T>(
    private val context: Context,
    private val spName: String,
    private var cachedValue: T,
    defaultValue: (() -> T)? = null
) {

    /**
     * Produces the value stored when no entry exists yet; when it is absent or returns null, the
     * constructor value is used.
     */
    private val defaultValue: (() -> T)?
    private var inited = false

    init {
        this.defaultValue = defaultValue
    }

    /**
     * Once inited, this returns its argument unchanged, and the public getValue passes
     * cachedValue, so later reads never touch preferences.
     */
    private fun getValue(default: T): T {
        return if (inited) {
            default
        } else {
            val prefs = PolicyPrefsStore.getPrefs(context)
            // The type of default picks the getter: with a Long default, a stored 5L is read via
            // getLong. Types not listed return default unchanged.
            val value = if (prefs.contains(spName)) {
                when (default) {
                    is Int -> {
                        prefs.getInt(spName, 0) as T
                    }

                    is Boolean -> {
                        prefs.getBoolean(spName, true) as T
                    }

                    is Float -> {
                        prefs.getFloat(spName, 0F) as T
                    }

                    is Long -> {
                        prefs.getLong(spName, 0L) as T
                    }

                    is String -> {
                        prefs.getString(spName, "") as T
                    }

                    is JSONObject -> {
                        JSONObject(prefs.getString(spName, "")) as T
                    }

                    is JSONArray -> {
                        JSONArray(prefs.getString(spName, "")) as T
                    }

                    else -> {
                        default
                    }
                }
            } else {
                // A missing entry is written at once, so a later load by another instance takes
                // the contains branch.
                val value = defaultValue?.invoke() ?: default
                val editor = prefs.edit()
                when (value) {
                    is Int -> {
                        editor.putInt(spName, value)
                    }

                    is Boolean -> {
                        editor.putBoolean(spName, value)
                    }

                    is Float -> {
                        editor.putFloat(spName, value)
                    }

                    is Long -> {
                        editor.putLong(spName, value)
                    }

                    is String -> {
                        editor.putString(spName, value)
                    }
                }
                editor.apply()
                value
            }
            // Set after either branch, so each instance reads preferences at most once.
            inited = true
            value
        }
    }

    fun setValue(value: T) {
        // After initialisation an equal value is skipped; setting 3L twice writes once. Before
        // initialisation the write always happens and sets inited, so the stored entry is then
        // never loaded.
        if (value != cachedValue || !inited) {
            inited = true
            val editor = PolicyPrefsStore.getPrefs(context).edit()
            when (value) {
                is Int -> {
                    editor.putInt(spName, value)
                }

                is Boolean -> {
                    editor.putBoolean(spName, value)
                }

                is Float -> {
                    editor.putFloat(spName, value)
                }

                is Long -> {
                    editor.putLong(spName, value)
                }

                is String -> {
                    editor.putString(spName, value)
                }

                is JSONObject -> {
                    // JSON values are persisted via toString, which matches the string parse in
                    // the load path.
                    editor.putString(spName, value.toString())
                }

                is JSONArray -> {
                    editor.putString(spName, value.toString())
                }
            }
            editor.apply()
            cachedValue = value
        }
    }

    /**
     * The cache is replaced only when the loaded value differs from it, and the cache is always
     * what gets returned.
     */
    fun getValue(): T {
        val value = getValue(cachedValue)
        if (value != cachedValue) {
            cachedValue = value
        }
        return cachedValue
    }
}
