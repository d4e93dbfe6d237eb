/*
 * Sends each analytics event to Firebase, Umeng and Yifan, then passes it to the registered
 * EventLogger listeners, a remote log line and the optional analytics config. Whether each
 * platform is used depends on availability flags set once in the constructor and on the EwEventSDK
 * "only this platform" settings, which are read again on every call. Default parameters live in
 * one concurrent map. Firebase receives them through setDefaultEventParameters whenever they
 * change, while Umeng, Yifan and the listeners get them merged into each event's map. User
 * properties are cached as strings, sent to Firebase and Yifan, and stored by type through
 * UserPropertyAgent.
 */
package com.ixtafen.event.tracking

import android.content.Context
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.log.EventLogger
import com.ixtafen.event.remote.RemoteEventLogConfig
import com.ixtafen.remote_config.observer.ListenerRegistry
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import app.tracking.UserPropertyAgent
import app.tracking.pool.PersistentStatusPool
import java.util.concurrent.ConcurrentHashMap

open class EventTracker(private val listeners: ListenerRegistry<EventLogger>) {
    companion object {
        /**
         * Held in the companion, so one value applies to every instance. When true it turns Umeng
         * off unless Umeng is the only platform.
         */
        private var sdkRestricted = false
    }

    /**
     * Availability flags, written only by initFlags during construction.
     */
    private var firebaseEnabledFlag = false
    private var umengAvailable = false
    private var yifanAvailable = false

    /**
     * Fallback answers used when no platform is marked as the only one.
     */
    private var firebaseDefault = false
    private var umengDefault = false
    private var yifanDefault = false

    /**
     * Maps a property name to the last string value given to setUserProperty, and is read by
     * getCachedString.
     */
    private val stringCache = HashMap<String, String>()
    /**
     * Merged under each event's own parameters for Umeng, Yifan and the listeners. Keys given with
     * the event override these.
     */
    private val defaultParams = ConcurrentHashMap<String, Any>()

    /**
     * Returns whether the event was sent, so callers can add the platform name to the log line.
     */
    private fun logFirebase(context: Context, event: String, bundle: Bundle?): Boolean {
        if (!isFirebaseEnabled()) return false
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
        return true
    }

    private fun logUmeng(context: Context, event: String, map: Map<String, Any>?): Boolean {
        if (!isUmengEnabled)
            return false
        // With no parameters, the plain onEvent overload is used instead of passing an empty map.
        if (map == null) {
            MobclickAgent.onEvent(context, event)
        } else MobclickAgent.onEventObject(context, event, map)

        return true
    }

    private fun logYifan(event: String, map: Map<String, Any>?): Boolean {
        if (!isYifanEnabled)
            return false
        YFDataAgent.trackEvents(event, map)

        return true
    }

    /**
     * Unlisted value types fall back to strings: {"level" to 3, "tags" to listOf("a")} gives
     * putInt level=3 and putString tags="[a]".
     */
    private fun toBundle(map: Map<String, Any>): Bundle {
        val bundle = Bundle()
        map.forEach { (key, value) ->
            when (value) {
                is Int -> bundle.putInt(key, value)
                is Long -> bundle.putLong(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is String -> bundle.putString(key, value)
                is Double -> bundle.putDouble(key, value)
                is Float -> bundle.putFloat(key, value)
                else -> bundle.putString(key, value.toString())
            }
        }
        return bundle
    }

    init {
        initFlags()
    }

    /**
     * Firebase is marked available unconditionally. For Umeng and Yifan, using the class literal
     * loads the class. If it cannot be loaded, the Throwable is caught and both flags stay false.
     */
    private fun initFlags() {
        try {
            firebaseEnabledFlag = true
            firebaseDefault = true
        } catch (_: Throwable) {
        }
        try {
            MobclickAgent::class.java
            umengAvailable = true
            umengDefault = true
        } catch (_: Throwable) {
        }
        try {
            YFDataAgent::class.java
            yifanAvailable = true
            yifanDefault = true
        } catch (_: Throwable) {
        }
    }

    /**
     * Writes into the map it is given and skips null values. A bundle key that matches a key
     * already in the map replaces that entry.
     */
    private fun bundleToMap(bundle: Bundle, map: HashMap<String, Any>): HashMap<String, Any> {
        bundle.keySet().forEach {
            val value = bundle.get(it)
            if (value != null) {
                map[it] = value
            }
        }
        return map
    }

    /**
     * {@code true} 启用Firebase。
     *
     * 条件：
     * 1. Firebase可用；
     * 2. Firebase平台指定为只用此平台时启用；
     * 3. 否则友盟和益凡都没有指定为只用此平台时，由[firebaseDefault]决定；
     */
    private fun isFirebaseEnabled(): Boolean {
        // Each getter checks its own exclusive flag first. So if Firebase and Umeng are both
        // marked exclusive, both of them report enabled.
        if (!firebaseEnabledFlag) return false
        return when {
            EwEventSDK.firebasePlatform.onlyThisPlatform -> true
            EwEventSDK.umengPlatform.onlyThisPlatform -> false
            EwEventSDK.yifanPlatform.onlyThisPlatform -> false
            else -> firebaseDefault
        }
    }

    /**
     * {@code true} 启用友盟SDK。
     *
     * 条件：
     * 1. 友盟的SDK有接入；
     * 2. 友盟平台指定为只用此平台时启用；
     * 3. 否则[sdkRestricted]为{@code false}，且Firebase和益凡都没有指定为只用此平台时，由[umengDefault]决定；
     */
    protected val isUmengEnabled: Boolean
        get() {
            if (!umengAvailable) return false
            return when {
                EwEventSDK.umengPlatform.onlyThisPlatform -> true
                // The restriction is checked after Umeng's own exclusive flag, so an exclusive
                // Umeng still logs.
                sdkRestricted -> false
                EwEventSDK.firebasePlatform.onlyThisPlatform -> false
                EwEventSDK.yifanPlatform.onlyThisPlatform -> false
                else -> umengDefault
            }
        }

    /**
     * {@code true} 启用益凡SDK。
     *
     * 条件：
     * 1. 益凡可用；
     * 2. 益凡平台指定为只用此平台时启用；
     * 3. 否则Firebase和友盟都没有指定为只用此平台时，由[yifanDefault]决定；
     */
    protected val isYifanEnabled: Boolean
        get() {
            if (!yifanAvailable) return false
            return when {
                EwEventSDK.yifanPlatform.onlyThisPlatform -> true
                EwEventSDK.firebasePlatform.onlyThisPlatform -> false
                EwEventSDK.umengPlatform.onlyThisPlatform -> false
                else -> yifanDefault
            }
        }

    /**
     * Firebase gets the whole current map again each time. Umeng and Yifan only see the change on
     * the next merged event.
     */
    fun addDefaultEventParameter(context: Context, key: String, value: Any) {
        defaultParams[key] = value
        if (isFirebaseEnabled()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(
                toBundle(
                    defaultParams
                )
            )
        }
        RemoteEventLogConfig.info("addDefaultEventParameters", "key:$key", "value:$value")
    }

    fun logEvent(context: Context, event: String) {
        // The copy keeps later default changes out of the map handed to listeners. Using null when
        // there are no defaults makes Umeng use onEvent.
        val params = if (defaultParams.isNotEmpty()) HashMap(defaultParams) else null

        val platformBuilder = StringBuilder("platform:[")
        // Firebase gets no bundle here and relies on the defaults already set through
        // setDefaultEventParameters.
        if (logFirebase(context, event, null)) {
            platformBuilder.append("firebase,")
        }
        if (logUmeng(context, event, params)) {
            platformBuilder.append("umeng,")
        }

        if (logYifan(event, params)) {
            // A comma is left before the bracket when Yifan is skipped, for example
            // "platform:[firebase,umeng,]".
            platformBuilder.append("yifan")
        }
        listeners.notifyListeners { it.logEventWithParams(event, params) }
        platformBuilder.append(']')
        RemoteEventLogConfig.info("logEvent", event, platformBuilder.toString())

        // The analytics config is optional and is skipped when absent.
        EwEventSDK.getAnalyticsConfig()?.onChanged(event, params)
    }

    fun getCachedString(name: String): String? = stringCache[name]

    fun logEventWithBundle(context: Context, event: String, params: Bundle) {
        val platformBuilder = StringBuilder("platform:[")
        // Firebase receives the caller's bundle without the default parameters merged in.
        if (logFirebase(context, event, params)) {
            platformBuilder.append("firebase,")
        }

        // Defaults go in first and the bundle is applied over them: defaults {a:1} with a bundle
        // {a:2} gives {a:2}.
        val map = HashMap<String, Any>(defaultParams)
        bundleToMap(params, map)

        if (logUmeng(context, event, map)) {
            platformBuilder.append("umeng,")
        }

        if (logYifan(event, map)) {
            platformBuilder.append("yifan")
        }
        platformBuilder.append(']')
        RemoteEventLogConfig.info("logEvent", event, map, platformBuilder.toString())
        listeners.notifyListeners { it.logEventWithParams(event, map) }
        EwEventSDK.getAnalyticsConfig()?.onChanged(event, map)
    }

    fun removeDefaultEventParameter(context: Context, key: String) {
        // Holds null when the key was absent, and the log line then shows "value:null".
        val value = defaultParams.remove(key)
        if (isFirebaseEnabled()) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(
                toBundle(
                    defaultParams
                )
            )
        }
        RemoteEventLogConfig.info("removeDefaultEventParameters", "key:$key", "value:$value")
    }

    fun logEventWithParams(context: Context, event: String, params: Map<String, Any>) {
        val builder = StringBuilder("platform:[")
        // Firebase is checked here and again inside logFirebase. The name is appended before
        // sending.
        if (isFirebaseEnabled()) {
            builder.append("firebase,")
            logFirebase(context, event, toBundle(params))
        }
        // Event parameters override defaults: defaults {a:1}, params {a:2, b:3} give {a:2, b:3}.
        val newParams = HashMap<String, Any>(defaultParams)
        newParams.putAll(params)

        if (logUmeng(context, event, newParams)) {
            builder.append("umeng,")
        }

        if (logYifan(event, newParams)) {
            builder.append("yifan")
        }

        listeners.notifyListeners { it.logEventWithParams(event, newParams) }

        builder.append(']')
        RemoteEventLogConfig.info("logEvent", event, newParams, builder.toString())

        EwEventSDK.getAnalyticsConfig()?.onChanged(event, newParams)
    }

    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        // Stores the application context rather than the caller's context, before
        // UserPropertyAgent is written below.
        PersistentStatusPool.appContext = context.applicationContext
        val strValue = propertyValue.toString()
        // Cached before any platform call, so getCachedString returns the value even when every
        // platform is disabled.
        stringCache[propertyName] = strValue
        if (isFirebaseEnabled()) {
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, strValue)
        }
        if (isYifanEnabled) {
            // Yifan receives the original typed value, while Firebase gets the string form.
            YFDataAgent.trackUserSet(mapOf(propertyName to propertyValue))
        }
        // Double is narrowed to Float, so precision beyond Float is lost. Unlisted types are
        // stored as their toString.
        when (propertyValue) {
            is Boolean -> UserPropertyAgent.putBoolean(propertyName, propertyValue)
            is Int -> UserPropertyAgent.putInt(propertyName, propertyValue)
            is Long -> UserPropertyAgent.putLong(propertyName, propertyValue)
            is Float -> UserPropertyAgent.putFloat(propertyName, propertyValue)
            is String -> UserPropertyAgent.putString(propertyName, propertyValue)
            is Double -> UserPropertyAgent.putFloat(propertyName, propertyValue.toFloat())
            else -> UserPropertyAgent.putString(propertyName, propertyValue.toString())
        }
        // Listeners see the property as an event named after the property, with the string value
        // as its parameter.
        listeners.notifyListeners {
            it.logEvent(propertyName, strValue)
        }
        RemoteEventLogConfig.info(
            "setUserProperty",
            "propertyName:$propertyName",
            "propertyValue:$strValue"
        )
    }
}
