package com.zaldelia.ixtafen.funrescue.config

import com.zaldelia.ixtafen.funrescue.MainApplication
import com.zaldelia.utils.SpUtils

/**
 * @title 应用自身的持久化参数
 */
enum class SPConfig(
    private val key: String,
    private val valueDef: Any
) {

    // 首次安装时的版本号（0 表示尚未记录）
    GET_INIT_USER_VERSION_CODE(
        key = "get_init_user_version_code",
        valueDef = 0
    ),

    // 是否还需要展示隐私政策弹窗
    IS_SHOW_POLICY(
        key = "is_show_policy",
        valueDef = true
    )
    ;

    /**
     * Reads and writes the application's "zaldelia_funrescue_config" preferences; the stored type
     * is the default's type.
     */
    var value: Any?
        get() = SpUtils.get(MainApplication.getAppContext(), "zaldelia_funrescue_config", key, valueDef)
        set(newValue) {
            SpUtils.put(MainApplication.getAppContext(), "zaldelia_funrescue_config", key, newValue)
        }

    @Suppress("UNCHECKED_CAST")
    fun <V> value(): V = value as V
}
