/*
 * Provider whose values come from SDKAgent.getOnlineParam. 200 ms after initialize, one runnable
 * on the main handler loads params_config, resets condition and analytics state, and notifies
 * ready listeners. loadStage is never changed here, so it keeps the base value of 3.
 */
package com.ixtafen.config.provider

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.log.DebugLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.StringValue
import com.ixtafen.remote_config.observer.ListenerRegistry
import com.ixtafen.remote_config.runtime.MainHandler
import com.ralvodex.sdk.SDKAgent

class YifanConfigProvider : CachedConfigProvider() {
    override fun initialize(application: Application, listener: ListenerRegistry<ConfigReadyListener>) {
        super.initialize(application, listener)
        MainHandler.postDelayed({
            notifyParamsLoaded(listener)
        }, 200)
    }

    private fun notifyParamsLoaded(listener: ListenerRegistry<ConfigReadyListener>) {
        loadParamsConfig()
        DebugLog.info("onParamsLoaded")
        EwAnalyticsSDK.condition?.onReset()
        EwConfigSDK.analytics?.onReset()

        listener.notifyListeners { configReadyListener ->
            configReadyListener.onConfigReady()
        }
    }

    override val dataName: String
        get() = "yifan_config_data"

    override fun getValue2(key: String): ChainedValue? {
        // A null online param gives null; any other string, including an empty one, is wrapped as
        // a REMOTE value.
        val rawKey: String? = SDKAgent.getOnlineParam(key)
        if (rawKey != null) {
            return StringValue(EwAnalyticsSDK.ValueSource.REMOTE, rawKey)
        }
        return null
    }

}
