/*
 * Provider with no data: every lookup returns null and value changes are ignored, and its
 * inherited initialize never notifies ready listeners.
 */
package com.ixtafen.config.provider

import com.ixtafen.remote_config.value.ChainedValue
import com.ixtafen.remote_config.value.Value

class EmptyConfigProvider : BaseConfigProvider() {
    override val dataName: String
        get() = "empty_config_data"

    override fun onValueChanged(key: String, value: Value, force: Boolean) {
    }

    override fun getBoolean(key: String): Boolean? {
        return null
    }

    override fun getValue2(key: String): ChainedValue? {
        return null
    }

}
