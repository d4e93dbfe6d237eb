/*
 * Reads Android system properties through reflection on android.os.SystemProperties, returning
 * null, or the given default for booleans, when the lookup fails.
 */
package com.ixtafen.config.util

internal object SystemPropertyReader {
    fun getProperty(key: String): String? {
        var value: Any? = null
        try {
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            val accessible = get != null
            if (accessible) {
                get.isAccessible = true
            }
            if (accessible) {
                value = get.invoke(null, key)
            }
            if (value != null) {
                value = value.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return if (value == null) null else value as String?
    }

    fun getBoolean(key: String, def: Boolean = false): Boolean {
        return try {
            // toBoolean gives true only for "true" in any letter case, so any other set value
            // reads as false rather than the default.
            getProperty(key)?.toBoolean() ?: def
        } catch (e: Exception) {
            def
        }
    }
}
