/*
 * Backs config with Firebase Remote Config. initialize sets a one-hour minimum fetch interval,
 * fetches, and on success activates; after activation params_config is parsed, loadStage moves
 * from 1 to 2, and resets and ready notification run on the main handler.
 */
package com.ixtafen.config.provider

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.firebase.FirebaseConfigValue
import com.ixtafen.config.log.DebugLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.observer.ListenerRegistry
import com.ixtafen.remote_config.runtime.MainHandler
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

class FirebaseConfigProvider : CachedConfigProvider() {
    override val dataName: String
        get() = "firebase_config_data"

    override fun initialize(application: Application, listener: ListenerRegistry<ConfigReadyListener>) {
        super.initialize(application, listener)
        loadStage = 1
        DebugLog.info("initialize Firebase Remote Config")
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // Only success listeners continue the chain, so loadStage stays 1 and listeners wait until
        // both fetch and activation succeed.
        remoteConfig.fetch().addOnSuccessListener {
            onFetchSuccess(remoteConfig, listener, it)
        }
    }

    private fun onFetchSuccess(
        remoteConfig: FirebaseRemoteConfig,
        listener: ListenerRegistry<ConfigReadyListener>,
        unused: Void?,
    ) {
        remoteConfig.activate().addOnSuccessListener {
            onActivateSuccess(listener, it)
        }
    }

    private fun onActivateSuccess(listener: ListenerRegistry<ConfigReadyListener>, activated: Boolean?) {
        loadParamsConfig()
        // loadStage becomes 2 on the callback's thread, before the notification runnable is
        // posted.
        loadStage = 2
        DebugLog.info("initialize Firebase Remote Config Success!")
        MainHandler.post {
            notifyParamsLoaded(listener)
        }
    }

    private fun notifyParamsLoaded(listener: ListenerRegistry<ConfigReadyListener>) {
        DebugLog.info("onParamsLoaded")
        EwAnalyticsSDK.condition?.onReset()
        listener.notifyListeners { configReadyListener ->
            configReadyListener.onConfigReady()
        }
        // Unlike the other providers here, analytics is reset after ready listeners are notified,
        // not before.
        EwConfigSDK.analytics?.onReset()
    }

    override fun getValue2(key: String): ChainedValue? {
        // Keys Firebase holds no value for still yield a wrapper, so this never returns null.
        val remoteValue = FirebaseRemoteConfig.getInstance().getValue(key)
        return FirebaseConfigValue(remoteValue)
    }

}
