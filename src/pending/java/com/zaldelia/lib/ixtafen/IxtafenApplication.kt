/*
 * An Application base that sets up analytics, attribution and ad SDKs and forwards activity
 * lifecycle events to them. In onCreate it stores the context, copies each overridable default
 * hook into a companion flag, and then starts Umeng, Adjust and YF data according to those hooks.
 * After that it registers lifecycle callbacks that read the companion flags, and it sets up ads
 * through AdHelper. The companion flags keep their initial values until onCreate runs, and some of
 * those differ from the hook defaults. Subclasses customise behaviour by overriding the hooks and
 * string getters, and they must implement isCrashReportEnabled.
 */
package com.zaldelia.lib.ixtafen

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
import com.ixtafen.nativead.j
import com.zaldelia.lib.ixtafen.ad.AdHelper
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class IxtafenApplication : Application() {
    /**
     * attachBaseContext runs before onCreate, so MultiDex is installed before any onCreate code
     * loads classes.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    open fun getAdjustToken(): String {
        return getString(R.string.adjust_token)
    }

    open fun getStoreChannel(): String {
        return getString(R.string.store_channel)
    }

    open fun getUmengSdkKey(): String {
        return getString(R.string.umeng_sdk_key)
    }

    /**
     * Its result is copied into the companion flag of the same name in onCreate.
     */
    abstract fun isCrashReportEnabled(): Boolean

    open fun isStatsEnabledByDefault(): Boolean {
        return true
    }

    open fun isAdjustEnabledByDefault(): Boolean {
        return true
    }

    open fun isBootstrapEnabledByDefault(): Boolean {
        return true
    }

    open fun isYfDataEnabledByDefault(): Boolean {
        return false
    }

    open fun isRemoteConfigEnabledByDefault(): Boolean {
        return true
    }

    open fun isUmengEnabledByDefault(): Boolean {
        return true
    }

    open fun isNativeAdEnabled(): Boolean {
        return true
    }

    open fun isFetchEnabledByDefault(): Boolean {
        return true
    }

    open fun isNativeAdReady(): Boolean {
        return true
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context

        private var fetchEnabled = true
        private var statsEnabled = true
        /**
         * adjustEnabled and umengEnabled start false even though their hooks default to true, so
         * code that reads them before onCreate sees them off.
         */
        private var adjustEnabled = false
        private var bootstrapEnabled = true
        private var remoteConfigEnabled = true
        private var umengEnabled = false
        private var yfDataEnabled = false
        /**
         * Created once, bound to the main looper, when the companion is first initialised.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
        private var crashReportEnabled = false

        fun setAppContext(appContext: Context) {
            this.appContext = appContext
        }

        fun getAppContext(): Context {
            return appContext
        }

        fun getMainHandler(): Handler {
            return mainHandler
        }

        fun isFetchEnabled(): Boolean {
            return fetchEnabled
        }

        fun isCrashReportEnabled(): Boolean {
            return crashReportEnabled
        }

        fun isStatsEnabled(): Boolean {
            return statsEnabled
        }

        fun isAdjustEnabled(): Boolean {
            return adjustEnabled
        }

        fun isBootstrapEnabled(): Boolean {
            return bootstrapEnabled
        }

        fun isYfDataEnabled(): Boolean {
            return yfDataEnabled
        }

        fun isRemoteConfigEnabled(): Boolean {
            return remoteConfigEnabled
        }

        fun isUmengEnabled(): Boolean {
            return umengEnabled
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Set first so that code run later in onCreate, such as IxtaFenConfig, can reach a
        // context.
        setAppContext(this)

        // Inside the class the member isCrashReportEnabled takes priority over the companion
        // function of the same name, so this reads the subclass hook.
        crashReportEnabled = isCrashReportEnabled()
        statsEnabled = isStatsEnabledByDefault()
        adjustEnabled = isAdjustEnabledByDefault()
        yfDataEnabled = isYfDataEnabledByDefault()
        umengEnabled = isUmengEnabledByDefault()
        isNativeAdReady()
        bootstrapEnabled = isBootstrapEnabledByDefault()
        fetchEnabled = isFetchEnabledByDefault()
        remoteConfigEnabled = isRemoteConfigEnabledByDefault()

        // SDK start-up asks the hooks again rather than the flags, but both agree because onCreate
        // just copied one into the other.
        if (isUmengEnabledByDefault()) {
            UMConfigure.preInit(this, getUmengSdkKey(), getStoreChannel())
            UMConfigure.init(
                this,
                getUmengSdkKey(),
                getStoreChannel(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
        }

        if (isAdjustEnabledByDefault()) {
            // Always uses the production environment with the token from getAdjustToken.
            Adjust.onCreate(AdjustConfig(this, getAdjustToken(), AdjustConfig.ENVIRONMENT_PRODUCTION))
        }

        if (isYfDataEnabledByDefault()) {
            //接入方初始化SDK, 引用场景为主Application
            YFDataAgent.init(this, YfDataInitCallback())
        }

        registerActivityLifecycleCallbacks(LifecycleCallbacks())

        // 广告
        AdHelper.init()
        // AdHelper.init runs every time, while native ad preparation needs both isNativeAdEnabled
        // and isNativeAdReady to be true.
        if (isNativeAdEnabled() && isNativeAdReady()) {
            AdHelper.getInstance().prepareNativeAd()
            j.`if`(AdHelper.getInstance())
        }
    }

    private class LifecycleCallbacks : ActivityLifecycleCallbacks {

        /**
         * Counts activities created minus activities destroyed: with two created and one destroyed
         * it is 1, and when the second is destroyed it drops to 0 and AdHelper.release runs.
         */
        private var activityCount = 0

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activityCount++
        }

        override fun onActivityStarted(activity: Activity) {
        }

        /**
         * Each SDK is resumed only if its companion flag was enabled in onCreate, and
         * onActivityPaused uses the same flags, so the resume and pause calls stay paired.
         */
        override fun onActivityResumed(activity: Activity) {
            if (isAdjustEnabled()) {
                Adjust.onResume()
            }
            if (isUmengEnabled()) {
                MobclickAgent.onResume(activity)
            }
            if (isYfDataEnabled()) {
                YFDataAgent.onResume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (isAdjustEnabled()) {
                Adjust.onPause()
            }
            if (isUmengEnabled()) {
                MobclickAgent.onPause(activity)
            }
            if (isYfDataEnabled()) {
                YFDataAgent.onPause()
            }
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            activityCount--
            if (activityCount == 0) {
                AdHelper.release()
            }
            // Unlike the ad release, this runs on every activity destroy and not only the last
            // one.
            if (isYfDataEnabled()) {
                YFDataAgent.onDestroy()
            }
        }
    }
}
