package com.ixtafen.event

import android.content.Context
import android.os.Bundle
import com.ixtafen.event.log.EventLogger
import com.ixtafen.event.tracking.EventTracker
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.callback.ConfigListener
import com.ixtafen.remote_config.observer.ListenerRegistry

/**
 * Wrapper class for a trio of analytics SDK
 * To log an event, you can use the following format:
 * EwEventSDK.logEvent(context, "event name")
 * for specific analytics service, you can use those methods, take firebase as example:
 * EwEventSDK.getFirebasePlatform().logEvent(context, "event name")
 */
object EwEventSDK {
    /**
     * This is readable as a static from Java, but only this object can assign it.
     */
    @JvmStatic
    var configListener: ConfigListener? = null

    private var customTracker: EventTracker? = null
    private val firebase = EventPlatform.FIREBASE
    private val umeng = EventPlatform.UMENG
    private val yifan = EventPlatform.YIFAN
    private var platforms = arrayOf<EventPlatform>()
    private var loggers = ListenerRegistry<EventLogger>()
    /**
     * The default tracker shares the same loggers registry, which is created once here.
     */
    private var defaultTracker = EventTracker(loggers)

    // The custom tracker when one is set, otherwise the default one
    private val dispatcher: EventTracker
        get() = customTracker ?: defaultTracker

    /**
     * Logs an event with default event params.
     * @param context the context.
     * @param event the event name.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String) {
        dispatcher.logEvent(context, event)
    }

    /**
     * Logs an event with specific event params.
     * @param context the context.
     * @param event the event name.
     * @param params the event params.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String, params: Bundle) {
        dispatcher.logEventWithBundle(context, event, params)
    }

    /**
     * Logs an event with specific event params.
     * @param context the context.
     * @param event the event name.
     * @param params the event params.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        dispatcher.logEventWithParams(context, event, params)
    }

    /**
     * Sets a user property.
     * @param context the context
     * @param propertyName the user property name
     * @param propertyValue the user property value
     */
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        dispatcher.setUserProperty(context, propertyName, propertyValue)
    }

    /**
     * Sets a user property.
     * @param context the context
     * @param propertyName the user property name
     * @param propertyValue the user property value
     */
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: String) {
        // The cast selects the Any overload. Without it, this call would resolve to the String
        // overload and call itself without end.
        setUserProperty(context, propertyName, propertyValue as Any)
    }

    @JvmStatic
    fun getParameter(name: String): String {
        return dispatcher.getCachedString(name).orEmpty()
    }

    /**
     * The value last set for a user property, as text; null when none was set.
     */
    @JvmStatic
    fun getConfigValue(name: String): String? = dispatcher.getCachedString(name)

    @JvmStatic
    fun getAnalyticsConfig(): ConfigListener? = configListener

    /**
     * The platform the SDK's own dialogs report to.
     */
    @JvmStatic
    fun getEventPlatform(): EventPlatform = umeng

    /**
     * 移除事件中透传的默认属性
     */
    @JvmStatic
    fun removeDefaultEventParameter(context: Context, key: String) {
        dispatcher.removeDefaultEventParameter(context, key)
    }

    /**
     * 添加事件中透传的默认属性
     */
    @JvmStatic
    fun addDefaultEventParameter(context: Context, key: String, value: Any) {
        dispatcher.addDefaultEventParameter(context, key, value)
    }


    /**
     * Returns the firebase event platform
     * @return the firebase event platform
     */
    @JvmStatic
    val firebasePlatform: EventPlatform
        get() = firebase

    /**
     * Returns the umeng event platform
     * @return the umeng event platform
     */
    @JvmStatic
    val umengPlatform: EventPlatform
        get() = umeng

    /**
     * Returns the yifan event platform
     * @return the yifan event platform
     */
    @JvmStatic
    val yifanPlatform: EventPlatform
        get() = yifan

    /**
     * Each constant wraps the matching EwAnalyticsSDK platform in value.
     */
    enum class EventPlatform(val value: EwAnalyticsSDK.AnalyticsPlatform) {
        FIREBASE(EwAnalyticsSDK.AnalyticsPlatform.FIREBASE),
        UMENG(EwAnalyticsSDK.AnalyticsPlatform.UMENG),
        YIFAN(EwAnalyticsSDK.AnalyticsPlatform.YIFAN);

        /**
         * This is a mutable flag on a single enum instance, shared by all callers. It is true only
         * while an action in runOnlyThisPlatform is running and false otherwise.
         */
        var onlyThisPlatform = false

        // Runs the action with onlyThisPlatform set
        private fun runOnlyThisPlatform(action: () -> Unit) {
            onlyThisPlatform = true
            action()
            // The flag is reset only after the action returns normally.
            onlyThisPlatform = false
        }

        fun addDefaultEventParameters(context: Context, key: String, value: Any) {
            // Calls go through the EwEventSDK entry points, so the custom-or-default tracker
            // choice still applies while the flag is set.
            runOnlyThisPlatform { EwEventSDK.addDefaultEventParameter(context, key, value) }
        }

        fun logEvent(context: Context, event: String) {
            runOnlyThisPlatform { EwEventSDK.logEvent(context, event) }
        }

        fun logEvent(context: Context, event: String, params: Bundle) {
            runOnlyThisPlatform { EwEventSDK.logEvent(context, event, params) }
        }

        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            runOnlyThisPlatform { EwEventSDK.logEvent(context, event, params) }
        }

        fun removeDefaultEventParameters(context: Context, key: String) {
            runOnlyThisPlatform { EwEventSDK.removeDefaultEventParameter(context, key) }
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            runOnlyThisPlatform { EwEventSDK.setUserProperty(context, propertyName, propertyValue) }
        }
    }
}
