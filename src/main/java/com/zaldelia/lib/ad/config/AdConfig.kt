/*
 * Stores ad control flags and the current subscription SKU in shared preferences, with one enum
 * entry per key and its default. Every entry reads and writes through SpUtils under one
 * preferences name shared by all entries, using the Application stored by setApplication. That
 * call must therefore come before any value is read or written.
 */
package com.zaldelia.lib.ad.config

import android.app.Application

import com.zaldelia.utils.SpUtils

/**
 * @title 广告控制参数配置
 */
enum class AdConfig(
    private val key: String,
    private val valueDef: Any
) {

    // 游戏场景用，移除banner广告（用于内购破banner广告）
    GAME_BUG_IN_APP_REMOVE_BANNER_AD(
        key = "game_bug_in_app_remove_ad",
        valueDef = false
    ),

    // 内购的sku
    GET_CURRENT_SUB_SKU_ID(
        key = "get_current_sub_sku_id",
        valueDef = ""
    ),

    // 是否启用内购功能
    IS_USE_SUB(
        key = "is_use_subscribe",
        valueDef = false
    ),

    // 是否内购
    IS_SUBSCRIBE(
        key = "is_subscribe",
        valueDef = false
    )
    ;

    @Suppress("UNCHECKED_CAST")
    fun <V> getValue(): V {
        // The cast is unchecked, so asking for a type other than the stored one fails only where
        // the result is used, e.g. getValue<String>() on IS_SUBSCRIBE.
        return SpUtils.get(application, "zaldelia_ixtafen_config", key, valueDef) as V
    }

    fun <V> setValue(newValue: V) {
        SpUtils.put(application, "zaldelia_ixtafen_config", key, newValue)
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> value(): V {
        return SpUtils.get(application, "zaldelia_ixtafen_config", key, valueDef) as V
    }

    fun <V> value(newValue: V) {
        SpUtils.put(application, "zaldelia_ixtafen_config", key, newValue)
    }

    companion object {
        fun setApplication(appApplication: Application) {
            application = appApplication
        }

        private lateinit var application: Application
    }
}
