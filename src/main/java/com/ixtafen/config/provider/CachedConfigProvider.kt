/*
 * Keeps a map of Param entries parsed from the params_config JSON and uses it to answer getBoolean
 * and to report bound user properties when remote values change. Subclasses supply getValue2 and
 * call loadParamsConfig once their source has data; until then the map is empty, so getBoolean
 * returns null and onValueChanged does nothing.
 */
package com.ixtafen.config.provider

import com.ixtafen.config.model.Param
import com.ixtafen.config.values.ConfigReader
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.Value
import org.json.JSONObject

abstract class CachedConfigProvider : BaseConfigProvider() {
    private val entryCache = HashMap<String, Param>()

    override fun onValueChanged(key: String, value: Value, force: Boolean) {
        if (value.source != EwAnalyticsSDK.ValueSource.REMOTE) {
            return
        }
        val param = entryCache[key] ?: return
        val bindKey = param.bindProperty ?: return
        // A param bound to its own key reports nothing.
        if (bindKey == key) {
            return
        }
        // A debug override for the bound key takes precedence over this provider's own value.
        val chainedValue = ConfigReader.getDebugOverride(bindKey) ?: getValue2(bindKey)
        if (chainedValue != null) {
            val bindValue = chainedValue.asString()
            if (bindValue.isNullOrEmpty()) {
                return
            }
            // With bindOnlyFirst set, only a forced change reports; otherwise every remote change
            // whose bound value is non-empty does.
            if (!force && param.bindOnlyFirst) {
                return
            }
            reportUserProperty(bindKey, bindValue)
        }
    }

    override fun getBoolean(key: String): Boolean? {
        val param = entryCache[key] ?: return null
        return param.changeValue
    }

    protected fun loadParamsConfig() {
        val paramsChainedValue = ConfigReader.getDebugOverride("params_config") ?: getValue2("params_config")
        if (paramsChainedValue != null) {
            val paramsConfig = paramsChainedValue.asString()
            if (!paramsConfig.isNullOrEmpty()) {
                val paramsJson = try {
                    JSONObject(paramsConfig)
                } catch (e: Exception) {
                    // malformed params_config is ignored
                    return
                }
                // Entries whose value is not a JSON object are skipped; a key seen again
                // overwrites its earlier entry, and entries are never removed on reload.
                paramsJson.keys().forEach { paramKey ->
                    val param = paramsJson.optJSONObject(paramKey)
                    if (param != null) {
                        entryCache[paramKey] = Param.parse(param)
                    }
                }
            }
        }
    }
}
