/*
 * Reads debug switches from Android system properties once, when the object is first used, so
 * later changes to the properties are not seen until the process restarts. Both readers call
 * android.os.SystemProperties.get through reflection and fall back to null or false when that
 * class is missing or the value cannot be used.
 */
package com.ixtafen.policy.util

import java.util.Calendar

object DebugSettings {

    // debug.ewpolicy.localTime: 是否使用本地时间for测试便于调试
    // debug.ewpolicy.skipAuth: 是否跳过认证
    // debug.ewpolicy.age: 直接设置年龄
    val localTimeEnabled = getSystemPropertyBoolean("debug.ewpolicy.localTime")
    val skipAuth = getSystemPropertyBoolean("debug.ewpolicy.skipAuth")
    /**
     * If debug.ewpolicy.age is 18, this holds the epoch milliseconds of the moment 18 years before
     * the object was initialized; an unset property gives null.
     */
    val ageBoundaryTime = getSystemPropertyInt("debug.ewpolicy.age")?.let {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.YEAR, -it)
        calendar.time.time
    }

    fun getSystemPropertyInt(key: String): Int? {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val get = clazz.getMethod("get", String::class.java)
            val result = get.invoke(null, key).toString()
            // An unset property comes back as an empty string and gives null; a non-numeric value
            // makes toInt throw, which the catch also turns into null.
            if (result.isNotEmpty()) {
                return result.toInt()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getSystemPropertyBoolean(key: String): Boolean {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val get = clazz.getMethod("get", String::class.java)
            val result = get.invoke(null, key).toString()
            return "true".equals(result, true) || "1" == result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }
}
