/*
 * Reads remote config values by key and converts them to typed results. The values come from one
 * of three backends, chosen by mode and used only if that backend's library is present. Every
 * typed getter and the JSON helpers go through getString, which returns the caller's default when
 * the lookup gives null or empty text. Parse and JSON failures are caught and yield the default or
 * null instead of throwing.
 */
package com.ixtafen.easy

import androidx.annotation.Keep

import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.lib.config.remote.FirebaseConfig
import com.ixtafen.easy.utils.Tools
import com.ixtafen.lib.config.remote.UmengConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralvodex.sdk.SDKAgent

import java.lang.reflect.Type

@Keep
object SDKEasyParameter {

    const val MODE_FIREBASE = 0
    const val MODE_QIXUN = 1
    const val MODE_UMENG = 2
    const val MODE_FOREACH = 10

    /**
     * Each backend's presence is checked once, when this object is first initialized. A backend
     * whose class is absent is never called, so its lookups leave the value null.
     */
    private val isContainsQixun = Tools.containsClass("com.ralvodex.sdk.SDKAgent")
    private val isContainsFirebase =
        Tools.containsClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")
    private val isContainsUmeng = Tools.containsClass("com.umeng.cconfig.UMRemoteConfig")

    /**
     * Selects the backend used by getString. Any value other than 0, 1 or 2, such as MODE_FOREACH,
     * takes the fallback chain.
     */
    private var mode: Int = MODE_FIREBASE

    fun init() {
        if (isContainsUmeng) {
            UmengConfig.initUmeng { }
        }
    }

    @Keep
    @JvmStatic
    fun setMode(mode: Int) {
        this.mode = mode
    }

    @Keep
    @JvmStatic
    fun getString(key: String, defValue: String?): String? {
        var value: String? = null
        when (mode) {
            MODE_FIREBASE -> {
                if (isContainsFirebase) {
                    value = FirebaseConfig.getString2(key)
                }
            }
            MODE_QIXUN -> {
                if (isContainsQixun) {
                    value = SDKAgent.getOnlineParam(key)
                }
            }
            MODE_UMENG -> {
                if (isContainsUmeng) {
                    value = UmengConfig.getString(key)
                }
            }
            else -> {
                if (isContainsFirebase) {
                    value = FirebaseConfig.getString2(key)
                }
                if (value.isNullOrEmpty() && isContainsQixun) {
                    value = SDKAgent.getOnlineParam(key)
                }
                if (value.isNullOrEmpty() && isContainsUmeng) {
                    value = UmengConfig.getString(key)
                }
                // No source had a value
                if (value.isNullOrEmpty()) {
                    value = null
                }
            }
        }
        LogUtil.i("[getParameter]:key=$key,value=$value")
        // Empty text counts as missing in every mode, so the default is returned.
        return if (value.isNullOrEmpty()) defValue else value
    }

    @Keep
    @JvmStatic
    fun getFloat(key: String, defValue: Float = 0f): Float {
        // When no value is found, getString returns the default's text, which parses back to the
        // same default; for example, getFloat(k, 1.5f) gives 1.5f.
        val value = getString(key, defValue.toString())
        return if (value.isNullOrEmpty()) defValue else value.valueOf(defValue)

    }

    @Keep
    @JvmStatic
    fun getBoolean(key: String, defValue: Boolean = false): Boolean {
        val value = getString(key, defValue.toString())
        return if (value.isNullOrEmpty()) defValue else value.valueOf(defValue)
    }

    @Keep
    @JvmStatic
    internal inline fun <reified T> genericType(): Type = object: TypeToken<T>() {}.type

    @Keep
    @JvmStatic
    internal inline fun <reified T> Gson.fromJson(json: String?): T? {
        try {
            return fromJson(json, genericType<T>())
        }catch (e: Exception) {
            return null
        }
    }

    @Keep
    @JvmStatic
    internal inline fun <reified T> fromJson(key: String): T? {
        val json = getString(key, null) ?: return null
        Gson().let {
            return it.fromJson(json)
        }
    }

    @Keep
    @JvmStatic
    fun getInt(key: String, defValue: Int = 0): Int {
        val value = getString(key, defValue.toString())
        return if (value.isNullOrEmpty()) defValue else value.valueOf(defValue)
    }

    @Keep
    @JvmStatic
    fun getLong(key: String, defValue: Long = 0L): Long {
        val value = getString(key, defValue.toString())
        return if (value.isNullOrEmpty()) defValue else value.valueOf(defValue)
    }

    /**
     * toBoolean gives true only for "true", ignoring case, so text like "1" or "yes" yields false
     * rather than the default.
     */
    private fun String.valueOf(defValue: Boolean = false): Boolean {
        return try {
            toBoolean()
        } catch (e: Exception) {
            defValue
        }
    }

    private fun String.valueOf(defValue: Float = 0f): Float {
        return try {
            toFloat()
        } catch (e: Exception) {
            defValue
        }
    }

    /**
     * Unparseable text such as "12x" throws NumberFormatException, and the caught exception yields
     * defValue.
     */
    private fun String.valueOf(defValue: Int = 0): Int {
        return try {
            toInt()
        } catch (e: Exception) {
            defValue
        }
    }

    private fun String.valueOf(defValue: Long = 0L): Long {
        return try {
            toLong()
        } catch (e: Exception) {
            defValue
        }
    }

}
