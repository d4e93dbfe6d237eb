/*
 * Callback contract for a config reset, a per-key update with old and new Value, and a key
 * addition.
 */
package com.ixtafen.remote_config.callback

import com.ixtafen.remote_config.value.Value

interface ConfigObserver {
    fun onReset()

    fun onUpdated(key: String, oldValue: Value, newValue: Value)

    fun onAdded(key: String, value: Value)
}
