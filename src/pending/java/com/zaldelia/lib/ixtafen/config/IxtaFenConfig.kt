package com.zaldelia.lib.ixtafen.config

import com.zaldelia.lib.ixtafen.IxtafenApplication
import com.zaldelia.utils.PrefUtils

/**
 * Each entry is a preference key in the CONFIG_NAME store. Its default fixes the type that callers
 * must read back.
 */
enum class IxtaFenConfig(private val key: String, private val valueDef: Any) {
    GAME_BUG_IN_APP_REMOVE_BANNER_AD("game_bug_in_app_remove_ad", false),
    GET_CURRENT_SUB_SKU_ID("get_current_sub_sku_id", ""),
    IS_USE_SUB("is_use_subscribe", false),
    IS_SUBSCRIBE("is_subscribe", false);


    companion object {
        const val CONFIG_NAME = "zaldelia_ixtafen_config"
    }

    /**
     * The cast is unchecked. Reading with a type other than the default's (Boolean or String)
     * fails with ClassCastException where the result is used. This needs
     * IxtafenApplication.onCreate to have run.
     */
    fun <V> value(): V {
        return PrefUtils.get(IxtafenApplication.getAppContext(), CONFIG_NAME, key, valueDef) as V
    }

    fun <V> getValue(): V {
        return PrefUtils.get(IxtafenApplication.getAppContext(), CONFIG_NAME, key, valueDef) as V
    }

    fun <V> value(value: V) {
        PrefUtils.put(IxtafenApplication.getAppContext(), CONFIG_NAME, key, value)
    }

    fun <V> setValue(value: V) {
        PrefUtils.put(IxtafenApplication.getAppContext(), CONFIG_NAME, key, value)
    }
}
