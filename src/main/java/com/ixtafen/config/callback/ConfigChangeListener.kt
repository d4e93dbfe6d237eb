package com.ixtafen.config.callback

import com.ixtafen.remote_config.value.Value

/**
 * config value changed listener
 *
 * 配置数据变化监听器
 */
interface ConfigChangeListener {
    /**
     * 当 param 数据变化时
     * @param key: param key
     * @param value: 变化后的 value
     */
    fun onValueChanged(key: String, value: Value)

    /**
     * 当 param 数据变化时
     * @param key: param key
     * @param value: 变化后的 value
     * @param previous: 变化前的 value
     */
    fun onValueChangedWithPrevious(key: String, value: Value, previous: Value)
}
