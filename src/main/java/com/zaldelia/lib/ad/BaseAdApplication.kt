/*
 * Base Application for apps that start analytics, attribution and ad SDKs at launch, with open
 * flags and getters that subclasses override to switch each part on or off. onCreate stores the
 * instance in APPCONTEXT, gives it to AdConfig, calls AdInitializer.initCallback, and then runs
 * initSdks unless init is deferred. A subclass that defers must call initSdks itself. initSdks
 * registers lifecycle callbacks that forward resume and pause to Adjust and Umeng and release
 * AdInitializer when the live activity count drops to zero. It then starts each enabled SDK and
 * finally calls onSdkInitialized.
 */
package com.zaldelia.lib.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.AdRegistry
import com.zaldelia.lib.ad.config.AdConfig
import com.zaldelia.lib.ad.control.AdInitializer
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class BaseAdApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var APPCONTEXT: BaseAdApplication
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    /**
     * Each default reads a string resource from this module's R; subclasses may return other
     * values.
     */
    open fun getAdjustToken(): String = getString(R.string.adjust_token)
    open fun getStoreChannel(): String = getString(R.string.store_channel)
    open fun getUmengKey(): String = getString(R.string.umeng_sdk_key)

    /**
     * 是否初始化 Umeng 统计 sdk
     */
    open fun isUmengEnabled(): Boolean = true

    /**
     * whether to init yf data sdk
     */
    open fun isYfDataEnabled(): Boolean = false

    /**
     * 是否延迟初始化 SDK（为 true 时 onCreate 中不调用 [initSdks]）
     */
    open fun isInitDeferred(): Boolean = false

    /**
     * 是否初始化广告 sdk
     */
    open fun isAdInitEnabled(): Boolean = true

    /**
     * 是否安装 MultiDex
     */
    open fun isMultiDexEnabled(): Boolean = true

    /**
     * 是否初始化 adjust Sdk
     */
    open fun isAdjustEnabled() = true

    /**
     * 是否启用广告
     */
    open fun isAdFeatureEnabled() = true

    /**
     * 是否开启na 预加载
     */
    open fun isPreloadEnabled() = true

    /**
     * 是否初始化 na
     */
    open fun isNativeAdEnabled() = true

    /**
     * SDK 初始化完成后调用
     */
    open fun onSdkInitialized() = Unit

    override fun onCreate() {
        super.onCreate()
        // Assigned first, because AdConfig and the callbacks registered in initSdks depend on it.
        APPCONTEXT = this
        AdConfig.setApplication(APPCONTEXT)
        AdInitializer.initCallback()
        if(!isInitDeferred()) {
            initSdks()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext, so secondary dex files are installed before onCreate loads
        // other classes.
        if(isMultiDexEnabled()) {
            MultiDex.install(this)
        }
    }

    /**
     * activityCount goes up on create and down on destroy. For example, two activities created and
     * then both destroyed goes 1, 2, 1, 0, and AdInitializer is released at 0. Only activities
     * created after registration are counted.
     */
    private class LifecycleCallbacks : ActivityLifecycleCallbacks {
        private var activityCount = 0

        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            activityCount += 1
        }

        override fun onActivityResumed(activity: Activity) {
            // The enabled flags are read again on each callback, so overrides are checked at call
            // time, not at registration.
            if(APPCONTEXT.isAdjustEnabled()) {
                Adjust.onResume()
            }
            if(APPCONTEXT.isUmengEnabled()) {
                MobclickAgent.onResume(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityCount -= 1
            if (activityCount == 0) {
                AdInitializer.release()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if(APPCONTEXT.isAdjustEnabled()) {
                Adjust.onPause()
            }
            if(APPCONTEXT.isUmengEnabled()) {
                MobclickAgent.onPause(activity)
            }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
    }

    /**
     * Needs onCreate to have set APPCONTEXT first. Umeng preInit and init use the same key and
     * channel, and Adjust always starts in the production environment.
     */
    fun initSdks() {
        registerActivityLifecycleCallbacks(LifecycleCallbacks())
        if (isUmengEnabled()) {
            UMConfigure.preInit(this, getUmengKey(), getStoreChannel())
            UMConfigure.init(
                /* context = */ this,
                /* pAppkey = */ getUmengKey(),
                /* pChannel = */ getStoreChannel(),
                /* pDeviceType = */ UMConfigure.DEVICE_TYPE_PHONE,
                /* pPushSecret = */ null
            )
        }

        if (isAdjustEnabled()) {
            val config = AdjustConfig(this, getAdjustToken(), AdjustConfig.ENVIRONMENT_PRODUCTION)
            Adjust.onCreate(config)
        }

        if (isYfDataEnabled()) YFDataAgent.init(this,  InitListener())

        // Ads start only when both the init flag and the feature flag are true. Native ad
        // registration further requires isNativeAdEnabled.
        if (isAdInitEnabled() && isAdFeatureEnabled()) {
            AdInitializer.getState().init()

            if(isNativeAdEnabled()) {
                AdRegistry.register(NoOpNativeAd.INSTANCE)
            }
        }

        // Called synchronously once every enabled init call has returned.
        onSdkInitialized()
    }
}
