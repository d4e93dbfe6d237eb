/*
 * Keeps a key-to-value map parsed from an "extra" JSON string, and persists both the string and
 * the parser's randomMap in prefs. At construction a background thread reloads the last saved
 * string and fills the map, while every lookup pulls the current string from the provider lambda
 * and rebuilds the map only when the string changed. The loader thread and getConditionValue both
 * lock this instance, so the map is never read while the loader holds the lock.
 */
package com.ixtafen.config.values

import android.app.Application
import com.ixtafen.config.util.RemoteConfigParser
import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.prefs.PrefsProvider
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.StringValue
import org.json.JSONObject

class ExtraConfigProvider(
    application: Application,
    private val provider: () -> String
) {
    /**
     * Every entry is a REMOTE StringValue; it is guarded by the instance lock.
     */
    private val conditionValues = HashMap<String, ChainedValue>()
    private val prefs = PrefsProvider.getPrefs(application)
    /**
     * Handed to parseConfigs and saved again after each successful parse, so whatever the parser
     * writes into it carries over to later launches.
     */
    private val randomMap: JSONObject
    private var lastExtra = ""

    init {
        // Corrupt stored JSON falls back to an empty object.
        val storedMap = prefs.getString("conditionRandomMap", "{}")
        randomMap = try {
            JSONObject(storedMap)
        } catch (e: Exception) {
            JSONObject()
        }
        Thread { synchronized(this@ExtraConfigProvider) {
            val extraString = prefs.getString("extra_config", "")
            lastExtra = extraString
            if (extraString.isEmpty()) return@Thread
            try {
                // A null parse result leaves the map empty, and parse exceptions are swallowed.
                RemoteConfigParser.parseConfigs(JSONObject(extraString), randomMap)?.let {
                    val editor = prefs.edit()
                    editor.putString("conditionRandomMap", randomMap.toString())
                    editor.apply()
                    for ((key, value) in it) {
                        conditionValues[key] = StringValue(ValueSource.REMOTE, value)
                    }
                }
            } catch (e: Exception) {
            }
        } }.start()
    }

    /**
     * Runs only under the lock held by getConditionValue; an unchanged provider string returns
     * early with no prefs write.
     */
    private fun refresh() {
        val extraStr = provider()
        if (lastExtra == extraStr) return
        lastExtra = extraStr
        val edit = prefs.edit()
        // Saved even when it fails to parse, so the next launch's loader sees the same string.
        edit.putString("extra_config", lastExtra)
        if (lastExtra.isNotEmpty()) {
            val parse = try {
                val json = JSONObject(extraStr)
                RemoteConfigParser.parseConfigs(json, randomMap)
                    ?.also { edit.putString("conditionRandomMap", randomMap.toString()) }
            } catch (e: Exception) {
                null
            }
            // An unparsable new string clears the map, so old values are dropped rather than kept.
            if (parse != null) {
                try {
                    conditionValues.clear()
                    for ((key, value) in parse) {
                        conditionValues[key] = StringValue(ValueSource.REMOTE, value)
                    }
                } catch (e: Exception) {
                }
            } else conditionValues.clear()
        } else conditionValues.clear()
        edit.apply()
    }

    @Synchronized
    fun getConditionValue(key: String): ChainedValue? {
        refresh()
        return conditionValues[key]
    }
}
