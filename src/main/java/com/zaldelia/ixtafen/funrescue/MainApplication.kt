/*
 * Sets up the application process. onCreate records the instance and context, hands a shared ad
 * controller to IxtafenAd, initialises the screen and app info helpers, and turns logging on only
 * when AppConfig.isDebug() is true. The overridden flags leave only the ad feature switched on.
 */
package com.zaldelia.ixtafen.funrescue

import android.annotation.SuppressLint
import android.content.Context
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.controller.AdControllerA
import com.ixtafen.lib.ad.controller.IAdController
import com.zaldelia.ixtafen.funrescue.config.AppConfig
import com.zaldelia.ixtafen.funrescue.util.UnityBridge
import com.zaldelia.lib.ad.BaseAdApplication
import com.zaldelia.utils.AppInfoUtils
import com.zaldelia.utils.LogUtils
import com.zaldelia.utils.ScreenUtils

class MainApplication : BaseAdApplication() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null
        /**
         * Reading this before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: MainApplication

        /**
         * Built once per process. Its default config sets insCtrl's firstCdTime and cdTime to 60
         * with offset 1 and keeps the banner switched on. The level number is read from
         * UnityBridge on every call.
         */
        private val adController = object : AdControllerA() {
            override fun onGetDefConfig(): AdControllerA.CtrlConfig {
                return AdControllerA.CtrlConfig().apply {
                    insCtrl.run {
                        firstCdTime = 60
                        cdTime = 60
                        offset = 1
                        step = 0
                        afVideoTime = 0
                    }
                    bannerCtrl.mSwitch = true
                }
            }

            override fun onGetLevelNum(): Int {
                return UnityBridge.getCurrentLevelIndex()
            }
        }

        fun getAdController(): IAdController = adController

        /**
         * Throws NullPointerException if called before onCreate has stored the context.
         */
        fun getAppContext(): Context = appContext!!
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        INSTANCE = this
        IxtafenAd.setAdController(adController)
        ScreenUtils.init(this)
        AppInfoUtils.init(this)
        LogUtils.setEnabled(isDebug())
    }

    fun isDebug(): Boolean = AppConfig.isDebug()

    override fun isUmengEnabled(): Boolean = false
    override fun isYfDataEnabled(): Boolean = false
    override fun isAdInitEnabled(): Boolean = false
    override fun isAdFeatureEnabled(): Boolean = true
    override fun isPreloadEnabled(): Boolean = false
    override fun isAdjustEnabled(): Boolean = false
}
