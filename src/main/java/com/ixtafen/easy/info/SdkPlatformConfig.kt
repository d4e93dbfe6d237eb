/*
 * Collects the settings an app gives for one ad platform: a debug flag, a platform name string and
 * an ordered list of ad units, each tagged with a type. addAdUnit returns the new unit so the
 * caller can set more of its fields. The units are later read back by type or all at once. The
 * companion factories create the platform-specific subclasses with their platform name already
 * set.
 */
package com.ixtafen.easy.info

import com.ixtafen.easy.info.config.MaxPlatformConfig
import com.ixtafen.easy.info.config.QixunPlatformConfig
import com.ixtafen.easy.info.config.TopOnPlatformConfig
import com.ixtafen.lib.ad.info.AdUnit

open class SdkPlatformConfig {
    var isDebug: Boolean = false
    var sdkPlatform: String = "qiXun"
    private val unitList = mutableListOf<AdUnit>()

    /**
     * Appends without checking for an existing unit of the same type, so repeated types are kept
     * in the order they were added.
     */
    fun addAdUnit(type: String): AdUnit {
        val unit = AdUnit().apply {
            this.type = type
        }
        unitList.add(unit)
        return unit
    }

    fun addAdUnit(type: String, code: String): AdUnit {
        val unit = AdUnit().apply {
            this.type = type
            this.code = code
        }
        unitList.add(unit)
        return unit
    }
    
    fun allUnit(function: (AdUnit) -> Unit) {
        unitList.forEach {
            function(it)
        }
    }

    internal fun foreachUnit(type: String, function: (AdUnit) -> Unit) {
        unitList.forEach {
            if (it.type == type){
                function(it)
            }
        }
    }

    /**
     * Returns the first unit added with this type, or null when none matches; later units of the
     * same type are reached only through foreachUnit.
     */
    internal fun getUnitByType(type: String): AdUnit? {
        unitList.forEach {
            if (it.type == type){
                return it
            }
        }
        return null
    }

    companion object {
        @JvmStatic
        fun toQixunSdk(): QixunPlatformConfig {
            return QixunPlatformConfig().also {
                it.sdkPlatform = "qiXun"
            }
        }

        @JvmStatic
        fun toMaxSdk(): MaxPlatformConfig {
            return MaxPlatformConfig().also {
                it.sdkPlatform = "max"
            }
        }

        @JvmStatic
        fun toTopOnPlatformConfig(appId: String, appKey: String): TopOnPlatformConfig {
            return TopOnPlatformConfig().apply {
                sdkPlatform = "topOn"
                this.appId = appId
                this.appKey = appKey
            }
        }
    }
}
