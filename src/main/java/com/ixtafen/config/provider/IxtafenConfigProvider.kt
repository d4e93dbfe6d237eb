/*
 * Loads config JSON into a RemoteConfigFilters instance on a background thread: first the copy
 * cached in remote_config.json under filesDir/ew_config, then a fetch from the URL in the
 * ixtafen.config.url system property, which is written back to that file and applied as well.
 * Lookups go through the filters. It keeps no params_config map, so getBoolean gives null and
 * value changes are ignored.
 */
package com.ixtafen.config.provider

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.log.DebugLog
import com.ixtafen.config.util.HttpUtil
import com.ixtafen.config.util.RemoteConfigFilters
import com.ixtafen.config.util.TextFiles
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.Value
import com.ixtafen.remote_config.observer.ListenerRegistry
import com.ixtafen.remote_config.runtime.MainHandler
import org.json.JSONObject
import java.io.File

class IxtafenConfigProvider : BaseConfigProvider() {
    override val dataName: String
        get() = "ixtafen_config_data"

    /**
     * Each key and value the filters log is forwarded to reportUserProperty, which acts only once
     * initialize has set the application.
     */
    private val jsonLoader = RemoteConfigFilters().apply {
        setLogListener { k, v ->
            reportUserProperty(k, v)
        }
    }

    override fun initialize(application: Application, listener: ListenerRegistry<ConfigReadyListener>) {
        super.initialize(application, listener)
        DebugLog.info("initialize Acme Remote Config")
        val filesDir = File(application.filesDir, "ew_config").also {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        loadStage = 1
        // Runs off the calling thread because it reads a file and performs a fetch; loadStage is
        // already 1 when the thread starts.
        Thread {
            loadJsonConfig(filesDir, listener)
        }.start()
    }

    private fun loadJsonConfig(dir: File, listener: ListenerRegistry<ConfigReadyListener>) {
        val file = File(dir, "remote_config.json")
        // The cached file is applied first, so its values are available before the fetch returns;
        // a missing, unreadable or unparsable file is skipped.
        if (file.exists()) {
            val fileString = TextFiles.readFile(file)
            if (fileString != null) {
                try {
                    val json = JSONObject(fileString)
                    jsonLoader.applyFilters(json)
                } catch (e: Exception) {
                }
            }
        }

        // A null fetch result ends the thread here, so listeners are not notified and loadStage
        // stays 1.
        val json = HttpUtil.fetchJson(System.getProperty("ixtafen.config.url", "")) ?: return
        // An empty object neither overwrites the cached file nor is applied, but listeners are
        // still notified.
        if (json.length() > 0) {
            TextFiles.writeFile(json.toString(), file)
            try {
                jsonLoader.applyFilters(json)
            } catch (e: Exception) {
            }
        }
        DebugLog.info("initialize Acme Json File Remote Config Success!")
        MainHandler.post {
            notifyParamsLoaded(listener)
        }
    }

    private fun notifyParamsLoaded(listener: ListenerRegistry<ConfigReadyListener>) {
        // loadStage becomes 2 inside the posted runnable, after both sources have been applied.
        loadStage = 2
        DebugLog.info("onParamsLoaded")
        EwAnalyticsSDK.condition?.onReset()
        EwConfigSDK.analytics?.onReset()

        listener.notifyListeners { configReadyListener ->
            configReadyListener.onConfigReady()
        }
    }

    override fun getValue2(key: String): ChainedValue? {
        return jsonLoader.getRemoteValue(key)
    }

    override fun onValueChanged(key: String, value: Value, force: Boolean) {
    }

    override fun getBoolean(key: String): Boolean? {
        return null
    }

}
