package com.ixtafen.config.provider

import android.app.Application
import app.tracking.UserPropertyAgent
import app.tracking.pool.PersistentStatusPool
import com.ixtafen.config.callback.ConfigReadyListener
import com.ixtafen.config.util.RemoteSourceResolver
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.Value
import com.ixtafen.remote_config.observer.ListenerRegistry

/**
 * loadStage starts at 3. Providers that load asynchronously set it to 1 while loading and 2 when
 * done. Custom, Yifan and Empty never change it.
 */
abstract class BaseConfigProvider {
    /**
     * load stage
     */
    var loadStage = 3

    private var application: Application? = null

    /**
     * get data name
     */
    abstract val dataName: String

    open fun initialize(application: Application, listener: ListenerRegistry<ConfigReadyListener>) {
        this.application = application
        PersistentStatusPool.appContext = application
    }

    /**
     * when a remote value changed, what can do
     *
     * @param key: param key
     * @param value: new value
     */
    abstract fun onValueChanged(key: String, value: Value, force: Boolean)

    /**
     * get remote value.
     *
     * @param key: param key
     * @return `null` if no result
     */
    abstract fun getValue2(key: String): ChainedValue?

    /**
     * get remote boolean value.
     *
     * @param key: param key
     * @return `null` if no result
     */
    abstract fun getBoolean(key: String): Boolean?

    protected fun reportUserProperty(propertyName: String, propertyValue: String) {
        // Does nothing until initialize has stored the application.
        val app = application ?: return
        // Only reports when the remote source is custom and the value differs from the current
        // user property, so repeated identical values send nothing.
        if (RemoteSourceResolver.isCustom && propertyValue != UserPropertyAgent.getString(propertyName)) {
            EwEventSDK.setUserProperty(app, propertyName, propertyValue)
            // The same value is also sent to getYifanPlatform() under the fixed name "abtest".
            EwEventSDK.yifanPlatform.setUserProperty(app, "abtest", propertyValue)
        }
    }
}
