/*
 * Wraps one ad backend per activity. A companion-level init chooses the platform handler, and
 * getInstance keeps one SDKEasy per activity simple class name in adEasyList and sdkEasyMap. Each
 * instance forwards activity lifecycle calls to its BaseHandler and asks its AdManager to load,
 * show or hide banner, interstitial and video ads. Whether an ad may show depends on CtrlConfig
 * rules plus companion state shared by all instances: the showing flags, the last interstitial
 * time and a step counter. Platform events arrive in SDKEasyHandlerListener, which updates that
 * state and passes each event to the per-call inner listeners and the public OnAdListener
 * subscribers. init must run before any instance is built, because the constructor reads
 * sdkPlatformConfig.
 */
package com.ixtafen.easy

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import com.ixtafen.easy.handler.BaseHandler
import com.ixtafen.easy.handler.EmptyHandler
import com.ixtafen.easy.imp.SDKEasyActivityImp
import com.ixtafen.easy.imp.SDKEasyApplicationImp
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.easy.info.AnyValue
import com.ixtafen.easy.info.CtrlConfig
import com.ixtafen.easy.info.SdkPlatformConfig
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.easy.manager.AdManager
import com.ixtafen.easy.utils.CtrlConfigManager
import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.lib.config.remote.FirebaseConfig
import com.ixtafen.easy.utils.Tools
import com.ixtafen.easy.utils.UserAttributeUtil
import com.ixtafen.lib.core.IxtafenSdk2
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.max
import kotlin.math.min

/**
 * Built only through getInstance. The constructor registers the instance in sdkEasyMap under the
 * activity's simple class name, replacing any earlier entry with that name.
 */
class SDKEasy private constructor(
    private val activity: Activity,
    internal val activityImp: SDKEasyActivityImp
) {
    //region 实例变量

    var canAutoShowBanner = false
    /**
     * When true, onResume tries a non-forced interstitial on every resume except the first one in
     * the process.
     */
    var canAutoShowInterstitial = false
    /**
     * When false, lifecycle forwarding and loading are skipped and canShowAd fails, so banner and
     * video checks fail. Forced interstitials still pass, because canShowInterstitial(true)
     * returns before canShowAd.
     */
    var canInit = true

    internal val handler = Handler(Looper.getMainLooper())
    /**
     * Starts as EmptyHandler so that adManager can be built during field initialization; the init
     * block replaces both.
     */
    private var adHandler: BaseHandler = EmptyHandler()
    internal var adManager = AdManager(activity, adHandler)
        private set

    /**
     * Field initializers run before this block, so the AdManager from the property initializer
     * wraps the EmptyHandler. Here it is rebuilt around the handler for the configured platform.
     * Reading sdkPlatformConfig throws if the companion init has not assigned it.
     */
    init {
        sdkEasyMap[activity.javaClass.simpleName] = this
        adHandler = BaseHandler.createHandler(sdkPlatformConfig.sdkPlatform)
        adManager = AdManager(activity, adHandler)
    }

    //endregion

    abstract inner class InnerListener {
        /**
         * Holds the ad type the listener was registered for. addInnerListener matches on it to
         * drop older listeners of the same type, and dispatch filters events on it.
         */
        var tag = ""

        open fun onAdShow(adInfo: AdInfo) {}
        open fun onAdClick(adInfo: AdInfo) {}
        open fun onAdRewarded(adInfo: AdInfo) {}
        open fun onAdShowFail(adInfo: AdInfo) {}

        /**
         * completely carries the rewarded flag from the platform close event unchanged.
         */
        abstract fun onAdClose(adInfo: AdInfo, completely: Boolean)
    }

    //region 对外方法和对外类

    @Keep
    interface OnAdListener {
        /**
         * Every callback has an empty default, so subscribers override only the events they care
         * about.
         */
        fun onAdShow(adInfo: AdInfo) {}
        fun onAdClick(adInfo: AdInfo) {}
        fun onAdClose(adInfo: AdInfo, rewarded: Boolean) {}
        fun onAdRewarded(adInfo: AdInfo) {}
        fun onAdShowFail(adInfo: AdInfo) {}
        fun onAdLoadFail(adInfo: AdInfo) {}
        fun onAdError(adInfo: AdInfo, message: String) {}
        fun onAdStartLoad(adInfo: AdInfo) {}
    }

    /**
     * Single-method close callback used by the showVideo shortcut; it receives the ad info and the
     * rewarded flag.
     */
    @Keep
    fun interface OnAdCloseCallback {
        @Keep
        fun onClose(adInfo: AdInfo, rewarded: Boolean)
    }

    /**
     * Used by the showInterstitial shortcut; it is called on close and gets no ad info.
     */
    @Keep
    fun interface OnEmptyCallback {
        @Keep
        fun callback()
    }

    /**
     * adHandler.onInit runs once per process, because isFirstStart is companion state. Later
     * activities only get onCreate. The banner container from activityImp is handed over before
     * loadAd.
     */
    fun onCreate(activity: Activity) {
        LogUtil.i("[onCreate]:$canInit")
        if (canInit.not()) {
            return
        }
        if (isFirstStart) {
            isFirstStart = false
            adHandler.onInit(activity)
        }
        adHandler.onCreate(activity)
        adHandler.onCreateBanner(activityImp.onCreateBanner(), activity)
        adManager.loadAd(activity)
    }

    /**
     * Forwards resume to the handler, then may auto-show ads.
     */
    fun onResume(activity: Activity) {
        if (canInit.not()) {
            return
        }
        adHandler.onResume(activity)
        //首次onResume不自动显示插屏
        if (canAutoShowInterstitial && !isMissInterstitialOnce) {
            showInterstitial(function = OnEmptyCallback { })
        }
        // isMissInterstitialOnce starts true and is cleared after the first resume. So app launch
        // shows no auto interstitial, and a later return to any activity goes through the full
        // non-forced checks.
        isMissInterstitialOnce = false
        if (canAutoShowBanner) {
            showBanner()
        }
    }

    fun onPause(activity: Activity) {
        if (canInit.not()) {
            return
        }
        adHandler.onPause(activity)
    }

    /**
     * Handler teardown needs canInit, but registry cleanup always runs, so the next getInstance
     * for this class builds a fresh instance.
     */
    fun onDestroy(activity: Activity) {
        LogUtil.i("[onDestroy]:$canInit")
        if (canInit) {
            adHandler.onDestroy(activity)
        }
        synchronized(adEasyList) {
            // Walking from the end lets removeAt(i) drop every entry with this tag without
            // shifting the indexes still to visit.
            downForeach(adEasyList) { i, item ->
                if (item.getTag() == getTag()) {
                    adEasyList.removeAt(i)
                }
            }
        }
        sdkEasyMap.remove(activity.javaClass.simpleName)
    }

    /**
     * Subscribers live in a companion list shared by all instances, so they receive events from
     * every activity until removed.
     */
    fun addAdListener(listener: OnAdListener) {
        synchronized(publicListenerList) {
            publicListenerList.add(listener)
        }
    }

    fun removeAdListener(listener: OnAdListener) {
        synchronized(publicListenerList) {
            publicListenerList.remove(listener)
        }
    }

    /**
     * Passes only when the banner rule for this activity and the global ad rule both allow it.
     */
    fun canShowBanner(): Boolean {
        val bannerCtrl = CtrlConfig.init().bannerCtrl
        return if (bannerCtrl.canShow(activity)) canShowAd() else false
    }

    /**
     * The checks run in a fixed order: showing flags, force bypass, interstitial rule, global
     * rule, level offset, step skipping, then cooldown. A true result also records the show time
     * and advances the step counter.
     */
    fun canShowInterstitial(autoCall: Boolean = false): Boolean {
        // A showing interstitial or video anywhere in the process blocks every instance, even
        // forced calls.
        if (isInsShowing || isVideoShowing) {
            return false
        }
        // showInterstitial passes its force argument here, so forced calls skip every later rule,
        // including the cooldown and step counters.
        if (autoCall) {
            return true
        }
        val config = CtrlConfig.init().insCtrl
        if (!config.canShow(activity)) {
            LogUtil.i("[call canShowInterstitial]:ctrl NO PASS")
            return false
        }
        if (!canShowAd()) {
            LogUtil.i("[call canShowInterstitial]:can't ShowAd")
            return false
        }
        // The level index is fixed at 0, so this passes only when offset is 0 or negative.
        if (!checkCompleteLevel(0, config.offset)) {
            LogUtil.i("[call canShowInterstitial]:false,completeLevel:${0}" + ",offset:" + config.offset)
            return false
        }
        // Step N skips N calls after each approved show. With step 2, approval sets lastStep to 1.
        // The next call raises it to 2 and fails, the next resets it to 0 and fails, and the one
        // after reaches the cooldown check.
        val given = config.step == 0
        //按step间隔跳过插屏
        if (lastStep != 0 && !given) {
            LogUtil.i("[call canShowInterstitial]:false,step=$lastStep")
            if (lastStep >= config.step) {
                lastStep = 0
            } else {
                lastStep++
            }
            return false
        }
        // The cooldown is configured in seconds. With cdTime 30 and a last show 10 s ago, 20000 ms
        // remain and the log reports 20.
        val cdTime = (config.cdTime * 1000).toLong()
        val currentTime = System.currentTimeMillis()
        // lastInsShowTime 0 means no interstitial has been recorded yet, so there is no cooldown.
        if (lastInsShowTime != 0L && currentTime - lastInsShowTime <= cdTime) {
            val leftTime = max(0L, (cdTime - (currentTime - lastInsShowTime)) / 1000)
            LogUtil.i("[call canShowInterstitial]:false,${leftTime}秒后可出插屏")
            return false
        }
        // Stamped at approval, before the ad actually appears; onAdClose stamps the time again
        // when the interstitial closes.
        resetInsShowTime()
        // The counter starts only when stepping is configured, which arms the skip branch for the
        // following calls.
        if (config.step > 0) {
            lastStep++
        }
        return true
    }

    /**
     * There is no cooldown or step counter for video; only the showing flags, the video rule and
     * the global rule apply.
     */
    fun canShowVideo(): Boolean {
        if (isInsShowing || isVideoShowing || !CtrlConfig.init().videoCtrl.canShow(activity)) {
            return false
        }
        return canShowAd()
    }

    fun getBannerHeight(): Int {
        return adManager.getBannerHeight()
    }

    fun hasBanner(): Boolean {
        // "banner", "interstitial" and "video" are the type keys AdManager is asked about; the
        // handler listener compares AdInfo.type against the same strings.
        val result = adManager.hasAd("banner")
        LogUtil.i("[call hasBanner()]:$result")
        return result
    }

    fun hasInterstitial(): Boolean {
        val result = adManager.hasAd("interstitial")
        LogUtil.i("[call hasInterstitial()]:$result")
        return result
    }

    fun hasVideo(): Boolean {
        val result = adManager.hasAd("video")
        LogUtil.i("[call hasVideo()]:$result")
        return result
    }

    /**
     * Hides without checking canShowBanner.
     */
    fun hideBanner() {
        adManager.hideAd("banner", activity)
        LogUtil.i("[call hideBanner]:Success!")
    }

    fun showBanner(): Boolean {
        if (canShowBanner().not()) {
            LogUtil.i("[call showBanner]:Fail,不满足显示条件")
            return false
        }
        // The container is sent again before every show, so the handler gets whatever container
        // activityImp returns now.
        adHandler.onCreateBanner(activityImp.onCreateBanner(), activity)
        val result = adManager.showAd("banner", activity)
        LogUtil.i("[call showBanner]:$result!")
        return result
    }


    /**
     * Wraps the callback in a listener that reacts only to close; show, click and reward events
     * are dropped.
     */
    fun showInterstitial(force: Boolean = false, function: OnEmptyCallback): Boolean {
        return showInterstitial(force, object : OnAdListener {
            override fun onAdClose(adInfo: AdInfo, rewarded: Boolean) {
                function.callback()
            }
        })
    }


    /**
     * Forwards only close, passing the ad info and the rewarded flag through.
     */
    fun showVideo(function: OnAdCloseCallback): Boolean {
        return showVideo(object : OnAdListener {
            override fun onAdClose(adInfo: AdInfo, rewarded: Boolean) {
                function.onClose(adInfo, rewarded)
            }
        })
    }


    fun showInterstitial(force: Boolean = false, listener: OnAdListener): Boolean {
        if (canShowInterstitial(force).not()) {
            LogUtil.i("[call showInterstitial]:Fail,不满足条件")
            return false
        }
        // Registered before showAd so that events fired during the show call already find it. It
        // replaces any pending interstitial listener from an earlier call.
        addInnerListener("interstitial", object : InnerListener() {
            override fun onAdShow(adInfo: AdInfo) {
                listener.onAdShow(adInfo)
            }

            override fun onAdClick(adInfo: AdInfo) {
                listener.onAdClick(adInfo)
            }

            override fun onAdRewarded(adInfo: AdInfo) {
                listener.onAdRewarded(adInfo)
            }

            override fun onAdClose(adInfo: AdInfo, completely: Boolean) {
                listener.onAdClose(adInfo, completely)
            }
        })
        val result = adManager.showAd("interstitial", activity)
        LogUtil.i("[call showInterstitial]:$result!")
        return result
    }

    fun showVideo(listener: OnAdListener): Boolean {
        if (canShowVideo().not()) {
            LogUtil.i("[call showVideo]:Fail,不满足显示条件")
            return false
        }
        // Rejected whenever Tools.cantOnClick(800L) reports true, which the log treats as tapping
        // too often.
        if (Tools.cantOnClick(800L)) {
            LogUtil.i("[call showVideo]:Fail,点击太频繁")
            return false
        }
        // Same wrapper pattern as showInterstitial; it replaces any pending video listener.
        addInnerListener("video", object : InnerListener() {
            override fun onAdShow(adInfo: AdInfo) {
                listener.onAdShow(adInfo)
            }

            override fun onAdClick(adInfo: AdInfo) {
                listener.onAdClick(adInfo)
            }

            override fun onAdRewarded(adInfo: AdInfo) {
                listener.onAdRewarded(adInfo)
            }

            override fun onAdClose(adInfo: AdInfo, completely: Boolean) {
                listener.onAdClose(adInfo, completely)
            }
        })
        val result = adManager.showAd("video", activity)
        LogUtil.i("[call showVideo]:$result!")
        return result
    }

    //endregion

    //region 内部方法

    private fun addInnerListener(adType: String, callback: InnerListener) {
        // Builds a wrapper that forwards to callback and keeps at most one registered listener per
        // ad type.
        synchronized(innerListenerList) {
            val listener = object : InnerListener() {
                override fun onAdShow(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdShow:" + adInfo.platform + "," + adInfo.type)
                    //只响应相同类型广告,除了插屏
                    if (tag == adType && (adInfo.type == adType || adInfo.type == "interstitial")) {
                        callback.onAdShow(adInfo)
                    }
                }

                override fun onAdClick(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdClick:" + adInfo.platform + "," + adInfo.type)
                    if (tag == adType && (adInfo.type == adType || adInfo.type == "interstitial")) {
                        callback.onAdClick(adInfo)
                    }
                }

                override fun onAdClose(adInfo: AdInfo, rewarded: Boolean) {
                    LogUtil.i("[innerCallBack]:onAdClose:" + adInfo.platform + "," + adInfo.type + ":" + rewarded)
                    if (tag == adType && (adInfo.type == adType || adInfo.type == "interstitial")) {
                        callback.onAdClose(adInfo, rewarded)
                        // Removed after the first matching close, so each show call gets one
                        // close. CopyOnWriteArrayList iterates over a snapshot, so removing during
                        // dispatch does not disturb the loop.
                        innerListenerList.remove(this)
                    }
                }

                override fun onAdRewarded(adInfo: AdInfo) {
                    LogUtil.i("[innerCallBack]:onAdRewarded:" + adInfo.platform + "," + adInfo.type)
                    if (tag == adType && (adInfo.type == adType || adInfo.type == "interstitial")) {
                        callback.onAdRewarded(adInfo)
                    }
                }
            }
            // The tag must be set before the scan below, which matches on it.
            listener.tag = adType
            //移除掉同type的
            var i = innerListenerList.size - 1
            while (i >= 0) {
                val innerListener = innerListenerList[i]
                if (innerListener.tag == adType) {
                    innerListenerList.remove(innerListener)
                }
                i--
            }
            //重新添加自己这个
            innerListenerList.add(listener)
        }
    }

    /**
     * False whenever canInit is off; otherwise the global CtrlConfig rule for this activity
     * decides.
     */
    private fun canShowAd(): Boolean {
        if (canInit.not()) {
            return false
        }
        val ctrlConfig = CtrlConfig.init()
        return when {
            ctrlConfig.canShow(activity) -> true
            else -> false
        }
    }

    /**
     * Level 0 with offset 2 gives false and offset 0 gives true; -1 always passes.
     */
    private fun checkCompleteLevel(levelIndex: Int, offset: Int): Boolean {
        return levelIndex >= offset || levelIndex == -1
    }

    /**
     * Reads the versionName of the app's own package; the getter declares NameNotFoundException
     * for Java callers.
     */
    private val appVersionName: String?
        @Throws(PackageManager.NameNotFoundException::class)
        get() = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName

    /**
     * Instances are matched by the activity's simple class name, not by the activity object.
     */
    private fun getTag(): String {
        return getTag(activity)
    }

    //endregion

    companion object {
        //region 静态变量
        var defInsLevelIndex = 10
        var defInsTimeInterval = 60

        /**
         * These flags are shared across instances: onAdShowed sets them and onAdClose clears them.
         */
        private var isInsShowing = false
        private var isVideoShowing = false
        /**
         * Set by init, whose platform field is overwritten with the value BaseHandler.initHandler
         * returns.
         */
        internal lateinit var sdkPlatformConfig: SdkPlatformConfig
        /**
         * 0 means no interstitial time has been recorded.
         */
        private var lastInsShowTime: Long = 0
        /**
         * Counts calls skipped since the last approved interstitial; see canShowInterstitial.
         */
        private var lastStep = 0
        private var isDebug = false

        private var isFirstStart = true

        private var isMissInterstitialOnce = true

        private var applicationImp: SDKEasyApplicationImp? = null

        /**
         * Per-call wrappers from addInnerListener, at most one per ad type.
         */
        private val innerListenerList = CopyOnWriteArrayList<InnerListener>()
        private val publicListenerList = CopyOnWriteArrayList<OnAdListener>()

        /**
         * Searched with findLast by getInstance; onDestroy removes entries for the destroyed
         * activity's class.
         */
        private val adEasyList: MutableList<SDKEasy> = ArrayList()

        /**
         * Keyed by activity simple name and insertion-ordered; used for privacy consent and video
         * availability scans.
         */
        private val sdkEasyMap: MutableMap<String, SDKEasy> = LinkedHashMap()

        /**
         * Registered in init for the config-ready message key.
         */
        private val messageCallback = MessageCallback()

        //endregion
        //region 静态方法

        @Keep
        @JvmStatic
        fun addUserAtt(att: String) {
            UserAttributeUtil.addUserAtt(att)
        }

        @Keep
        @JvmStatic
        fun agreePrivacy(context: Context) {
            // Reaches only the handlers of instances registered right now.
            sdkEasyMap.forEach { (_, value) ->
                value.adHandler.agreePrivacy(context)
            }
        }

        @Keep
        @JvmStatic
        fun getCtrlConfigManager(): CtrlConfigManager {
            // Each call wraps the config CtrlConfig.getConfig returns at that moment.
            return CtrlConfigManager(CtrlConfig.getConfig())
        }

        /**
         * 每个Activity只创建一个SDKEasy实例
         */
        @Keep
        @JvmStatic
        fun getInstance(activity: Activity, activityImp: SDKEasyActivityImp): SDKEasy {
            // An existing instance is returned as is, and the activityImp passed here is then
            // ignored.
            var sdkEasy = findSDKEasy(activity)
            if (sdkEasy == null) {
                sdkEasy = SDKEasy(activity, activityImp)
                adEasyList.add(sdkEasy)
            }
            return sdkEasy
        }

        @Keep
        @JvmStatic
        fun getInstance(activityClass: Class<out Activity>): SDKEasy? {
            // Null when no instance is registered for that class's simple name.
            return findSDKEasy(activityClass)
        }

        @Keep
        @JvmStatic
        fun getSdkPlatformConfig(): SdkPlatformConfig {
            // Throws if init has not run, because the property is lateinit.
            return sdkPlatformConfig
        }

        @Keep
        @JvmStatic
        fun init(
            app: Application,
            applicationImp: SDKEasyApplicationImp
        ) {
            // The core SDK and parameters start first, then the message callback is registered,
            // then the platform config is resolved.
            IxtafenSdk2.init(app)
            SDKEasyParameter.init()
            SDKEasyMessage.registerCallback("sdkEasy_config_init_success", Companion.messageCallback)

            this.applicationImp = applicationImp
            // A null config from applicationImp falls back to the default SdkPlatformConfig.
            Companion.sdkPlatformConfig = applicationImp.onSdkPlatformConfig() ?: SdkPlatformConfig()
            // The platform value returned by initHandler is stored back, so the constructor's
            // createHandler uses the resolved platform.
            Companion.sdkPlatformConfig.sdkPlatform =
                BaseHandler.initHandler(app, Companion.sdkPlatformConfig.sdkPlatform, SDKEasyHandlerListener())
            // The remote-config fetch runs only when the Firebase class is on the classpath.
            if (Tools.containsClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig")) {
                FirebaseConfig.fetchConfig(false) { }
            }
            // Copied only here, so setDebug must be called before init for the platform config to
            // see it.
            Companion.sdkPlatformConfig.isDebug = isDebug
            LogUtil.i("[init application]:${Companion.sdkPlatformConfig.sdkPlatform}")
        }

        @Keep
        @JvmStatic
        fun setDebug(debug: Boolean) {
            // Also switches LogUtil logging.
            this.isDebug = debug
            LogUtil.setDebug(debug)
        }

        //endregion

        //region 内部静态方法
        private fun findSDKEasy(activity: Activity): SDKEasy? {
            val tag = getTag(activity)
            // findLast returns the most recently added match.
            return adEasyList.findLast { sdkEasy -> sdkEasy.getTag() == tag }
        }

        private fun findSDKEasy(activityClass: Class<out Activity>): SDKEasy? {
            return adEasyList.findLast { sdkEasy -> sdkEasy.getTag() == activityClass.simpleName }
        }

        /**
         * Interstitial events reach every inner listener whatever its tag; other types reach only
         * listeners tagged with that type. The wrapper then applies its own filter.
         */
        private fun forEach(list: List<InnerListener>, info: AdInfo, action: (InnerListener) -> Unit) {
            list.forEach { item ->
                if (item.tag == info.type || info.type == "interstitial") {
                    action(item)
                }
            }
        }

        /**
         * Visits the list from the end and passes each index, so the action can removeAt the
         * current item safely.
         */
        private inline fun <T> downForeach(list: List<T>, action: (Int, T) -> Unit) {
            var i = list.size - 1
            while (i >= 0) {
                action(i, list[i])
                i--
            }
        }

        private fun getTag(activity: Activity): String {
            return activity.javaClass.simpleName
        }

        //看完视频后，剩余的插屏冷却时间不超过resetAfVideoTime秒
        private fun resetInsShowTime(resetByVideo: Boolean = false) {
            // For video, the remaining cooldown becomes max(cdTime − elapsed, resetAfVideoTime).
            // With cdTime 60 and resetAfVideoTime 10, 55 s since the last show gives 10 s left, 5
            // s since gives 55 s left, and a time of 0 gives 10 s left. Without resetByVideo, the
            // full cooldown restarts now.
            lastInsShowTime = if (resetByVideo) {
                val ctrlConfig = CtrlConfig.init()
                val duration = min(
                    System.currentTimeMillis() - lastInsShowTime,
                    (ctrlConfig.insCtrl.cdTime - ctrlConfig.insCtrl.resetAfVideoTime) * 1000L
                )
                System.currentTimeMillis() - duration
            } else {
                System.currentTimeMillis()
            }
        }

        /**
         * For each registered instance, newest first, posts to the main thread a log line with its
         * position and the availability flag.
         */
        private fun updateVideoState(haveAd: Boolean) {
            synchronized(adEasyList) {
                val size = adEasyList.size
                downForeach(adEasyList) { index, item ->
                    item.handler.post {
                        LogUtil.i("[updateVideoState]:${item.getTag()}(${index + 1}/$size):$haveAd")
                    }
                }
            }
        }

        //endregion

        //region 静态内部类
        internal class SDKEasyHandlerListener : HandlerAdListener {
            /**
             * The flags are set before dispatch, so listeners that call the canShow checks see the
             * ad as showing. Inner listeners run before public ones.
             */
            override fun onAdShowed(adInfo: AdInfo) {
                LogUtil.i("[onAdShowed]:${adInfo.type},${adInfo.platform}")
                when (adInfo.type) {
                    "interstitial" -> isInsShowing = true
                    "video" -> isVideoShowing = true
                }
                forEach(innerListenerList, adInfo) { it.onAdShow(adInfo) }
                publicListenerList.forEach {
                    it.onAdShow(adInfo)
                }
            }

            /**
             * Inner wrappers get the reward before public subscribers.
             */
            override fun onAdRewarded(adInfo: AdInfo) {
                LogUtil.i("[onAdRewarded]:${adInfo.type},${adInfo.platform}")
                forEach(innerListenerList, adInfo) { it.onAdRewarded(adInfo) }
                publicListenerList.forEach {
                    it.onAdRewarded(adInfo)
                }
            }

            /**
             * Listeners run before the flags are cleared, so an ad requested from inside a close
             * callback is still refused as showing.
             */
            override fun onAdClose(adInfo: AdInfo, rewarded: Boolean) {
                LogUtil.i("[onAdClose]:${adInfo.type},${adInfo.platform}:$rewarded")
                forEach(innerListenerList, adInfo) { it.onAdClose(adInfo, rewarded) }
                publicListenerList.forEach {
                    it.onAdClose(adInfo, rewarded)
                }
                val ctrlConfig = CtrlConfig.init()
                when (adInfo.type) {
                    "interstitial" -> {
                        isInsShowing = false
                        isVideoShowing = false
                        // Closing an interstitial restarts the full cooldown.
                        resetInsShowTime()
                    }

                    "video" -> {
                        isVideoShowing = false
                        isInsShowing = false
                        // Closing a video shortens the interstitial cooldown only when
                        // resetAfVideoTime is positive.
                        if (ctrlConfig.insCtrl.resetAfVideoTime > 0) {
                            resetInsShowTime(true)
                        }
                        // Scans every registered instance's AdManager for a loaded video.
                        var haveVideoAd = false
                        sdkEasyMap.forEach { entry ->
                            if (entry.value.adManager.hasAd("video")) {
                                haveVideoAd = true
                                updateVideoState(true)
                            }
                        }
                        if (haveVideoAd.not()) {
                            updateVideoState(false)
                        }
                    }

                    else -> {}
                }
            }

            override fun onAdClick(adInfo: AdInfo) {
                LogUtil.i("[onAdClick]:${adInfo.type},${adInfo.platform}")
                forEach(innerListenerList, adInfo) { it.onAdClick(adInfo) }
                publicListenerList.forEach {
                    it.onAdClick(adInfo)
                }
            }

            override fun onAdLoaded(adInfo: AdInfo) {
                LogUtil.i("[onAdLoaded]:${adInfo.type},${adInfo.platform}")
                // Only video loads trigger the availability scan; other types are only logged.
                if (adInfo.type == "video") {
                    var haveVideoAd = false
                    sdkEasyMap.forEach { entry ->
                        if (entry.value.adManager.hasAd("video")) {
                            haveVideoAd = true
                            updateVideoState(true)
                        }
                    }
                    if (!haveVideoAd) {
                        updateVideoState(false)
                    }
                }
            }

            /**
             * Only public listeners are told about load failures; pending inner wrappers stay
             * registered.
             */
            override fun onAdLoadFail(adInfo: AdInfo, code: String) {
                LogUtil.e("[onAdLoadFail]:${adInfo.type},${adInfo.platform}:$code")
                synchronized(publicListenerList) {
                    for (listener in publicListenerList) {
                        listener.onAdLoadFail(adInfo)
                    }
                }
            }

            /**
             * Inner wrappers are not told, so a pending show listener stays until the next show of
             * the same type replaces it.
             */
            override fun onAdShowFail(adInfo: AdInfo, code: String) {
                LogUtil.e("[onAdShowFail]:${adInfo.type},${adInfo.platform}:$code")
                publicListenerList.forEach {
                    it.onAdShowFail(adInfo)
                }
            }

            /**
             * The platform error code is passed through as the message.
             */
            override fun onAdError(adInfo: AdInfo, code: String) {
                LogUtil.e("[onAdError]:${adInfo.type},${adInfo.platform}:$code")
                publicListenerList.forEach {
                    it.onAdError(adInfo, code)
                }
            }

            /**
             * Forwarded only to public listeners.
             */
            override fun onAdStartLoad(adInfo: AdInfo) {
                LogUtil.e("[onAdStartLoad]:${adInfo.type},${adInfo.platform}")
                publicListenerList.forEach {
                    it.onAdStartLoad(adInfo)
                }
            }
        }

        private class MessageCallback : SDKEasyMessage.MessageCallback {
            /**
             * Receives the messages registered in init and branches on the message key.
             */
            override fun callback(key: String, anyValue: AnyValue) {
                when (key) {
                    "sdkEasy_config_init_success" -> {
                    }
                    else -> {}
                }
            }
        }
        //endregion
    }
}
