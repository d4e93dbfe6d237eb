/*
 * Callback contract that receives a changed key with its optional map of values.
 */
package com.ixtafen.remote_config.callback

interface ConfigListener {
    fun onChanged(key: String, values: Map<String, Any?>?)
}
