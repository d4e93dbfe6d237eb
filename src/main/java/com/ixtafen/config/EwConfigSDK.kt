/*
 * Exposes remote configuration reads through the RemoteSource enum. Each entry routes every typed
 * getter through getProxy to its installed reader. Before createImpInstance runs, that reader is a
 * LayeredConfig built from the entry's numeric code. The object also holds three nullable hooks
 * and a currentSource, which RemoteSourceResolver picks once when the object initializes and which
 * getBooleanValue2 reads. Listeners added on an entry are kept in its registry, and
 * createImpInstance hands that registry to the RemoteCacheConfig it creates.
 */
package com.ixtafen.config

import android.app.Application
import com.ixtafen.config.callback.ConfigChangeListener
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.util.RemoteSourceResolver
import com.ixtafen.config.values.ConfigReader
import com.ixtafen.config.values.LayeredConfig
import com.ixtafen.config.values.RemoteCacheConfig
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.callback.ConfigObserver
import com.ixtafen.remote_config.callback.ValueTransformer
import com.ixtafen.remote_config.value.Value
import com.ixtafen.remote_config.observer.ListenerRegistry

object EwConfigSDK {
    @JvmStatic
    var remoteConfig: ValueTransformer? = null

    @JvmStatic
    var analytics: ConfigObserver? = null

    @JvmStatic
    var config: ConfigChangeListener? = null

    /**
     * Each entry maps its analytics source to a numeric code from 1 to 5. IXTAFEN uses code 5.
     */
    enum class RemoteSource(analyticsSource: EwAnalyticsSDK.RemoteSource) {
        FIREBASE(EwAnalyticsSDK.RemoteSource.FIREBASE),
        UMENG(EwAnalyticsSDK.RemoteSource.UMENG),
        YIFAN(EwAnalyticsSDK.RemoteSource.YIFAN),
        IXTAFEN(EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet),
        CUSTOM(EwAnalyticsSDK.RemoteSource.CUSTOM);

        /**
         * Maps the analytics source to the entry's code: for example, UMENG gives 2 and CUSTOM
         * gives 4. Any other analytics value throws while the enum initializes.
         */
        private val source = when (analyticsSource) {
            EwAnalyticsSDK.RemoteSource.FIREBASE -> 1
            EwAnalyticsSDK.RemoteSource.UMENG -> 2
            EwAnalyticsSDK.RemoteSource.YIFAN -> 3
            EwAnalyticsSDK.RemoteSource.CUSTOM -> 4
            EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet -> 5
            else -> throw NoWhenBranchMatchedException()
        }
        /**
         * Stays null until createImpInstance runs, and while it is null getProxy falls back to
         * defaultImp.
         */
        private var imp:ConfigReader? = null
        private val paramLoadedListeners = ListenerRegistry<ConfigReadyListener>()

        private val defaultImp = LayeredConfig(source)

        /**
         * True only when the active reader reports the same source type as this entry's code.
         */
        fun isSupport(): Boolean {
            return getProxy().sourceType == source
        }

        fun addOnParamsLoadedListener(listener: ConfigReadyListener) {
            paramLoadedListeners.addListener(listener)
        }
        fun removeOnParamsLoadedListener(listener: ConfigReadyListener) {
            paramLoadedListeners.removeListener(listener)
        }

        internal fun getProxy(): ConfigReader {
            return imp ?: defaultImp
        }

        fun loadState(): Int {
            return getProxy().getStoreVersion()
        }

        fun get(key: String): Value {
            return getProxy().resolve(key, null)
        }

        fun getBooleanValue(key:String,defaultValue:Boolean = false):Boolean{
            return getProxy().getBoolean(key, defaultValue)
        }

        fun getIntValue(key:String,defaultValue:Int = 0):Int{
            return getProxy().getInt(key, defaultValue)
        }

        fun getLongValue(key:String,defaultValue:Long = 0L):Long{
            return getProxy().getLong(key, defaultValue)
        }

        fun getFloatValue(key:String,defaultValue:Float = 0F):Float{
            return getProxy().getFloat(key, defaultValue)
        }

        fun getDoubleValue(key:String,defaultValue:Double = 0.0):Double{
            return getProxy().getDouble(key, defaultValue)
        }

        fun getStringValue(key:String,default:String = ""):String{
            return getProxy().getString(key, default)
        }

        /**
         * Replaces this entry's reader, so reads made before this call go to defaultImp. A second
         * call drops the reference to the earlier RemoteCacheConfig.
         */
        fun createImpInstance(application: Application) {
            imp = RemoteCacheConfig(application, this, paramLoadedListeners)
        }

        /**
         * 值的来源不是REMOTE时返回其字符串值,否则返回null
         */
        fun getOnlineParam(key: String): String? {
            // When the source is REMOTE, takeIf yields null and asString is never called.
            return get(key).takeIf {
                it.source != EwAnalyticsSDK.ValueSource.REMOTE
            }?.asString()
        }
    }


    /**
     * Reads from currentSource, which is fixed when the object initializes, rather than from an
     * entry the caller chooses.
     */
    @JvmStatic
    fun getBooleanValue2(key:String,defaultValue:Boolean):Boolean{
        return currentSource.getBooleanValue(key, defaultValue)
    }


    private val firebaseSource = RemoteSource.FIREBASE
    @JvmStatic
    val umengSource = RemoteSource.UMENG
    private val yifanSource = RemoteSource.YIFAN
    private val customSource = RemoteSource.CUSTOM
    private val ixtafenSource = RemoteSource.IXTAFEN

    /**
     * Resolved once, when EwConfigSDK is first accessed, and nothing shown reassigns it.
     */
    @JvmStatic
    private var currentSource = RemoteSourceResolver.getRemoteSource()

}
