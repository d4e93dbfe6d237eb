/*
 * Backs config with the Umeng remote config SDK, with auto-update turned off. A status-change
 * callback loads params_config, moves loadStage from 1 to 2 and posts resets and ready
 * notification to the main handler. Lookups first ask an ExtraConfigProvider built from the
 * ew_extra_config entry, then fall back to the plain SDK value.
 */
package com.ixtafen.config.provider

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.log.DebugLog
import com.ixtafen.config.values.ExtraConfigProvider
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.StringValue
import com.ixtafen.remote_config.observer.ListenerRegistry
import com.ixtafen.remote_config.prefs.PrefsProvider
import com.ixtafen.remote_config.runtime.MainHandler
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

class UmengConfigProvider : CachedConfigProvider() {
    override val dataName: String
        get() = "umeng_config_data"

    private var fallbackProvider: ExtraConfigProvider? = null

    override fun initialize(application: Application, listener: ListenerRegistry<ConfigReadyListener>) {
        super.initialize(application, listener)
        DebugLog.info("initialize Umeng Remote Config")
        val umengRemoteConfig = UMRemoteConfig.getInstance()
        umengRemoteConfig.setConfigSettings(
            RemoteConfigSettings.Builder().setAutoUpdateModeEnabled(false).build()
        )
        PrefsProvider.getPrefs(application)
        loadStage = 1
        // Once new config is active, params are loaded and listeners told on the main handler.
        umengRemoteConfig.setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
            // Status and timestamp are not checked, so every status change reloads params_config
            // and notifies listeners again.
            override fun onStatusChanged(status: Int, timestamp: Long) {
                loadParamsConfig()
                loadStage = 2
                MainHandler.post {
                    EwAnalyticsSDK.condition?.onReset()
                    EwConfigSDK.analytics?.onReset()
                    listener.notifyListeners { it.onConfigReady() }
                }
            }
        })
        // The supplier reads ew_extra_config each time it is called, with a null value becoming
        // empty.
        fallbackProvider = ExtraConfigProvider(application) {
            val umengRemoteConfig = UMRemoteConfig.getInstance()
            umengRemoteConfig?.getConfigValue("ew_extra_config").orEmpty()
        }
    }

    override fun getValue2(key: String): ChainedValue? {
        // A condition value from the extra config overrides the SDK value for the same key; before
        // initialize, fallbackProvider is null and this step is skipped.
        fallbackProvider?.getConditionValue(key)?.let {
            return it
        }

        // Non-null SDK values are tagged REMOTE so CachedConfigProvider.onValueChanged acts on
        // them.
        val rawKey = UMRemoteConfig.getInstance()?.getConfigValue(key)
        if (rawKey != null) {
            return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, rawKey)
        }

        return null
    }

}
