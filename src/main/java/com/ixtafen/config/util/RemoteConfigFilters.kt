/*
 * Holds remote config parameters whose conditional values are chosen by named filters, and keeps
 * each filter's true/false result current as tracked values change. applyFilters registers this
 * object as a status listener, passes the variables and filters to the evaluator, which fills
 * filterMap and localCache, and then replaces the parameter table. onEvent re-evaluates only the
 * filters that read the changed key, and stores each result in localCache under the filter's name.
 * getRemoteValue reads those cached results to pick a value.
 */
package com.ixtafen.config.util

import app.tracking.ListenerRegistry
import app.tracking.UserPropertyAgent
import app.tracking.pool.EventTracker
import app.tracking.pool.MemoryStatusPool as LocalCache
import app.tracking.pool.PersistentStatusPool as StatusPool
import com.ixtafen.config.model.AssociatedParam
import com.ixtafen.config.model.ConfigParam as IxtafenParam
import com.ixtafen.config.model.ConfigParamValue as IxtafenParamValue
import com.ixtafen.config.util.JsonQueryMatcher as FilterEvaluator
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.StringValue
import event.EventSink
import org.json.JSONObject
import util.date.KeyBitmask

class RemoteConfigFilters : EventSink {

    // Local cache first, then the status pool, then the user properties
    private fun lookupValue(key: String): Any? {
        // Each lookup that yields null falls through to the next source, so a null in one source
        // never hides a value in a later one.
        return localCache[key] ?: statusPool[key] ?: UserPropertyAgent[key]
    }

    private val localCache = LocalCache()
    private val statusPool = StatusPool("ew_config_status_pool")
    /**
     * Keyed by filter name; each entry's array is a bitmask of the keys that filter read on its
     * last evaluation.
     */
    private val filterMap = HashMap<String, AssociatedParam>()
    private var parameters = HashMap<String, IxtafenParam>()

    private var listener: ((exp: String, variant: String) -> Unit)? = null

    fun setLogListener(listener: ((exp: String, variant: String) -> Unit)?) {
        this.listener = listener
    }

    // The first conditional value whose filters all match wins, otherwise the default value
    fun getRemoteValue(key: String): ChainedValue? {
        val param = parameters[key] ?: return null
        values@for (value in param.values) {
            for (filter in value.filters) {
                // A filter with no cached result counts as failing, while a value with an empty
                // filters array always matches.
                if (localCache.getFilterResult(filter) != true) continue@values
            }
            // Only the chosen value reports its experiment and variant, and only if it carries
            // both.
            value.abTest?.let { listener?.invoke(it.first, it.second) }
            return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, value.value)
        }
        return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, param.defaultValue)
    }

    override fun onEvent(key: String, newValue: Any, oldValue: Any?, tracker: EventTracker?) {
        // With no filters left there is nothing to re-evaluate.
        if (filterMap.isEmpty()) return
        val keyIndex = KeyBitmask.indexOf(key)
        val entries = filterMap.entries.iterator()
        while (entries.hasNext()) {
            val (filterKey, associatedParam) = entries.next()
            val mask = associatedParam.array
            // Filters that never read the changed key keep their cached result.
            if (KeyBitmask.getBit(mask, keyIndex)) {
                val newGroup = HashSet<String>()
                // The callback records each key the evaluator asks for, so the mask is rebuilt
                // from the keys read this time, not the old ones.
                val result = FilterEvaluator.matches(associatedParam.json) { newKey ->
                    newGroup.add(newKey)
                    lookupValue(newKey)
                }
                localCache[filterKey] = result
                if (newGroup.isNotEmpty()) {
                    associatedParam.array = KeyBitmask.toBitmask(newGroup)
                } else {
                    // The filter no longer depends on any key
                    entries.remove()
                    if (filterMap.isEmpty()) {
                        // Once the last filter is gone, this object stops receiving events until
                        // applyFilters registers it again.
                        ListenerRegistry.getStatusListeners().remove(this)
                    }
                }
            }
        }
    }

    fun applyFilters(json: JSONObject) {
        // Any other type leaves all current state unchanged.
        if (json.optString("type") != "filters") return
        filterMap.clear()
        ListenerRegistry.getStatusListeners().add(this)
        json.optJSONObject("variables")?.let { variables ->
            FilterEvaluator.applyQuery(variables, localCache, statusPool, filterMap, this) { lookupValue(it) }
        }
        json.optJSONObject("filters")?.let { newFilters ->
            FilterEvaluator.applyQuery(newFilters, localCache, statusPool, filterMap, this) { lookupValue(it) }
        }
        // Without a parameters object the old parameters remain, even though the filters were
        // already replaced.
        val newParameters = json.optJSONObject("parameters") ?: return
        val values = newParameters.keys()
        val targetParams = HashMap<String, IxtafenParam>()
        while (values.hasNext()) {
            val key = values.next()
            val param = newParameters.optJSONObject(key) ?: continue
            targetParams[key] = parseParameter(param)
        }
        // The table is swapped whole, so lookups see either the old map or the new one.
        parameters = targetParams
    }

    private fun parseParameter(json: JSONObject): IxtafenParam {
        val conditionalJsons = json.optJSONArray("conditionalValues")
        // A default of any JSON type becomes its string form, and a missing one becomes an empty
        // string.
        val defaultJson = json.opt("defaultValue")?.toString() ?: ""
        return IxtafenParam(defaultJson, if (conditionalJsons != null && conditionalJsons.length() > 0) {
            ArrayList<IxtafenParamValue>(conditionalJsons.length()).apply {
                for (i in 0 until conditionalJsons.length()) {
                    val cond = conditionalJsons.optJSONObject(i) ?: continue
                    // A conditional entry without a filters array is dropped, not treated as
                    // unconditional.
                    val filtersJson = cond.optJSONArray("filters") ?: continue
                    val value = cond.opt("value")?.toString() ?: ""
                    val filters = Array(filtersJson.length()) {
                        filtersJson.optString(it) ?: ""
                    }
                    add(IxtafenParamValue(value, filters, if (cond.optBoolean("abtest")) {
                        val exp = cond.optString("exp")
                        val variant = cond.optString("variant")
                        // A test marker with an empty experiment or variant yields no pair, so
                        // nothing is logged for it.
                        if (exp.isEmpty() || variant.isEmpty()) null else exp to variant
                    } else null))
                }
            }
        } else {
            ArrayList(0)
        })
    }
}
