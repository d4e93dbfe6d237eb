/*
 * Resolves keys against a remote provider while remembering each key's last value in a JSON cache
 * saved in prefs under store.dataName. The constructor loads that cache, falling back to a legacy
 * entry, copies it into localValues and only then initializes the store with the listener
 * registry. resolve compares the cached and remote values and uses store.getBoolean(key) to decide
 * whether the remote value replaces the cached one; the outcome is written back through saveLocal
 * and reported to the store.
 */
package com.ixtafen.config.values

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.log.DebugLog
import com.ixtafen.config.util.SequenceHolder
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.EwAnalyticsSDK.ValueSource
import com.ixtafen.remote_config.observer.ListenerRegistry
import com.ixtafen.remote_config.prefs.PrefsProvider
import com.ixtafen.remote_config.prefs.PrefsStore
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.StringValue
import com.ixtafen.remote_config.value.Value
import org.json.JSONObject

class RemoteCacheConfig(
    application: Application,
    source: EwConfigSDK.RemoteSource,
    listener: ListenerRegistry<ConfigReadyListener>
) : ConfigReader(
    when (source) {
        EwConfigSDK.RemoteSource.FIREBASE -> 1
        EwConfigSDK.RemoteSource.UMENG -> 2
        EwConfigSDK.RemoteSource.YIFAN -> 3
        EwConfigSDK.RemoteSource.CUSTOM -> 4
        EwConfigSDK.RemoteSource.IXTAFEN -> 5
    }
) {
    // String copy of the cache that resolve reads; saveLocal updates it before writing the JSON.
    private val localValues = HashMap<String, String>()
    private val cache: JSONObject
    private val prefs: PrefsStore = PrefsProvider.getPrefs(application)
    // Set while saveLocal is writing; a saveLocal call that arrives meanwhile only records its key
    // in pendingKeys.
    private var flushing = false
    private val pendingKeys = HashSet<String>()

    init {
        var cacheStr = prefs.getString(store.dataName, "{}")
        // Fall back to the legacy "config_data" entry and copy it to the current key
        if (SequenceHolder.sequence < 42 && cacheStr.length == 2) {
            cacheStr = prefs.getString("config_data", "{}")
            if (cacheStr.length > 2) {
                val editor = prefs.edit()
                editor.putString(store.dataName, cacheStr)
                editor.apply()
            }
        }
        // An unparsable cache starts empty.
        cache = try {
            JSONObject(cacheStr)
        } catch (e: Exception) {
            JSONObject()
        }
        val keys = cache.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            // optString stores non-string JSON values in their string form.
            val value = cache.optString(key)
            localValues[key] = value
        }
        store.initialize(application, listener)
    }

    private fun saveLocal(key: String, value: String) {
        localValues[key] = value
        // Keys saved while a write is in progress are written with the next one
        if (flushing) {
            pendingKeys += key
            return
        }
        flushing = true
        try {
            if (pendingKeys.isNotEmpty()) {
                pendingKeys.toList().also { pendingKeys.clear() }.forEach {
                    // A pending key with no value in localValues is skipped.
                    cache.put(it, localValues[it] ?: return@forEach)
                }
            }
            cache.put(key, value)
            val editor = prefs.edit()
            editor.putString(store.dataName, cache.toString())
            editor.apply()
        } catch (e: Exception) {
        }
        // Reached even when the write throws, because the catch swallows the error.
        flushing = false
    }

    override fun resolve(key: String, defaultValue: String?): Value {
        val localValue = localValues[key]?.let { StringValue(ValueSource.LOCAL, it) }
        val remoteValue = ConfigReader.getDebugOverride(key)
            ?: store.getValue2(key)?.takeIf { it.asString().isNotBlank() }
        // Precedence is remote, then cached, then a STATIC default.
        var resultValue: ChainedValue = remoteValue ?: localValue ?: StringValue(ValueSource.STATIC, defaultValue)
        // The key was never cached. The listener block runs unless the store flags the key true
        // and a remote value exists; takeFallback may then swap in another value.
        if (localValue == null) {
            if (store.getBoolean(key) != true || remoteValue == null) {
                resultValue.apply {
                    forced = true
                    source = ValueSource.REMOTE
                    EwAnalyticsSDK.condition?.onAdded(key, this)
                    source = ValueSource.LOCAL
                    EwConfigSDK.analytics?.onAdded(key, this)
                    EwConfigSDK.config?.onValueChanged(key, this)
                    forced = false
                }
                resultValue = resultValue.takeFallback() ?: resultValue
            }
            // The block above leaves the source LOCAL, so defaultValue is saved only when
            // takeFallback returned a value whose source is STATIC.
            if (resultValue.source == ValueSource.STATIC && defaultValue != null) {
                saveLocal(key, defaultValue)
            } else {
                saveLocal(key, resultValue.asString())
            }
        } else {
            // The key is cached. Without a remote value the cached one wins; a non-REMOTE remote,
            // or a REMOTE one equal to the cache, is saved again and returned.
            resultValue = when {
                remoteValue == null -> localValue
                resultValue.source != ValueSource.REMOTE || localValue.asString() == remoteValue.asString() -> {
                    saveLocal(key, resultValue.asString())
                    resultValue
                }
                else -> when (val refreshEveryTime = store.getBoolean(key)) {
                    false -> localValue
                    true -> {
                        // 每次覆盖
                        EwConfigSDK.analytics?.onUpdated(key, localValue, resultValue)
                        EwConfigSDK.config?.onValueChangedWithPrevious(
                            key,
                            resultValue,
                            localValue
                        )
                        saveLocal(key, resultValue.asString())
                        resultValue
                    }
                    else -> {
                        resultValue.forced = true
                        resultValue.source = ValueSource.REMOTE
                        EwAnalyticsSDK.condition?.onUpdated(key, localValue, resultValue)
                        resultValue.source = ValueSource.LOCAL
                        EwConfigSDK.analytics?.onUpdated(key, localValue, resultValue)
                        EwConfigSDK.config?.onValueChangedWithPrevious(
                            key,
                            resultValue,
                            localValue
                        )
                        resultValue.forced = false
                        resultValue = resultValue.takeFallback() ?: resultValue
                        // Example: cached "1", remote "2" and takeFallback returning "1" leaves
                        // the cache unwritten.
                        if (resultValue.asString() != localValue.asString()) {
                            saveLocal(key, resultValue.asString())
                        }
                        resultValue
                    }
                }
            }
        }
        DebugLog.run {
            if (isLoggable) {
                val source = when (resultValue.source) {
                    ValueSource.REMOTE -> "source:remote"
                    ValueSource.LOCAL -> "source:local"
                    ValueSource.STATIC -> "source:static"
                }
                info("getValue", "[$key:${resultValue.asString()}]", source)
            }
        }

        // The third argument is true only when the key had no cached value before this call.
        store.onValueChanged(key, resultValue, localValue == null)
        return resultValue
    }
}
