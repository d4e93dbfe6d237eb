/*
 * Adapts the AppLovin MAX SDK to the app's ad handler contract: one SDK-wide init, then
 * per-activity handlers that create, load, show and tear down the interstitial, rewarded and
 * banner units listed in the platform config. Interstitial and rewarded ads live in companion maps
 * keyed by unit code, so all handler instances share them, and each ad is tied to the activity
 * that created it through a weak reference. Each ad gets a listener that forwards SDK events to
 * the shared HandlerAdListener and reloads or retries through DelayedManager. Calls made before
 * the SDK finishes initializing are refused. The init callback then loads every unit for every
 * registered handler.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.easy.SDKEasy
import com.ixtafen.easy.anno.AdPlatform
import com.ixtafen.easy.anno.AdType
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.AdUnit
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.easy.manager.DelayedManager
import com.ixtafen.easy.utils.LogUtil
import com.ixtafen.easy.utils.Tools
import java.lang.ref.WeakReference

internal class MaxHandler: BaseHandler() {
    companion object {
        /**
         * Assigned in init before the SDK starts, and loadAd's isInit guard means it is set before
         * any load reports to it.
         */
        private lateinit var listener: HandlerAdListener
        /**
         * Set only inside the SDK init callback; showAd, hasAd and the private loadAd return early
         * while it is false.
         */
        private var isInit = false
        private val sdkPlatformConfig = SDKEasy.sdkPlatformConfig
        /**
         * Handlers are added in onCreate and removed in onDestroy; the init callback walks this
         * list, so handlers created before init still get their units loaded.
         */
        private val handlerList = mutableListOf<MaxHandler>()
        /**
         * Checked once per process: revenue listeners are attached only when the Adjust class is
         * on the classpath.
         */
        private val hasAdjust = Tools.containsClass("com.adjust.sdk.Adjust")
        /**
         * One entry per interstitial unit code, shared by all handlers; createAd replaces an entry
         * once its activity has been collected.
         */
        private val insAdMap = mutableMapOf<String, WeakReferenceAd<MaxInterstitialAd>>()
        private val videoMap = mutableMapOf<String, WeakReferenceAd<MaxRewardedAd>>()
        /**
         * Activities in creation order; the last live entry is treated as the top of the stack
         * when onDestroy rebuilds ads.
         */
        private val stackActivityList = mutableListOf<WeakReference<Activity>>()

        fun init(application: Context, listener: HandlerAdListener) {
            Companion.listener = listener
            AppLovinSdk.getInstance(application).apply {
                setMediationProvider("max")

                // The callback sets isInit before loading so loadAd's guard passes. For N handlers
                // and M units it issues N×M load calls, e.g. 2 handlers and 3 units give 6, and
                // banner units fall through loadAd's when without effect.
                AppLovinSdk.initializeSdk(application) {
                    LogUtil.i("MAX SDK is initialized")

                    isInit = true
                    handlerList.forEach {
                        sdkPlatformConfig.allUnit { unit ->
                            it.loadAd(unit)
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs an SDK ad with the activity it was built for without keeping that activity alive; the
     * type checks dispatch to the interstitial or rewarded API and do nothing for any other type.
     */
    private inner class WeakReferenceAd<AD>(activity: Activity, val ad: AD) {
        val weakReferenceActivity = WeakReference(activity)
        /**
         * Captured eagerly so logs can name the activity even after the reference is cleared.
         */
        val activityName = activity.javaClass.simpleName

        val activity: Activity?
            get() = weakReferenceActivity.get()

        /**
         * Clears the reference first, so isDestroy reports true afterward even if the entry stays
         * in a map.
         */
        fun destroy() {
            weakReferenceActivity.clear()
            if (ad is MaxInterstitialAd) {
                ad.destroy()
            } else if (ad is MaxRewardedAd) {
                ad.destroy()
            }
        }

        /**
         * True once the activity is garbage-collected or destroy was called; createAd uses this to
         * decide whether to build a replacement.
         */
        fun isDestroy(): Boolean {
            return weakReferenceActivity.get() == null
        }

        fun isReady(): Boolean {
            return if (ad is MaxInterstitialAd) {
                ad.isReady
            } else if (ad is MaxRewardedAd) {
                ad.isReady
            } else false
        }

        fun loadAd() {
            if (ad is MaxInterstitialAd) {
                ad.loadAd()
            } else if (ad is MaxRewardedAd) {
                ad.loadAd()
            }
        }

        fun showAd() {
            if (ad is MaxInterstitialAd) {
                ad.showAd()
            } else if (ad is MaxRewardedAd) {
                ad.showAd()
            }
        }
    }

    /**
     * Per handler, unlike the shared ad maps; createBanner creates it lazily and reuses it on
     * later shows.
     */
    private var bannerView: MaxAdView? = null

    /**
     * Registers in the shared lists before createAd so the init callback can load this handler's
     * units.
     */
    override fun onCreate(activity: Activity) {
        handlerList.add(this)

        stackActivityList.add(WeakReference(activity))
        createAd(activity)
    }

    override fun onResume(activity: Activity) {}
    override fun onPause(activity: Activity) {}
    /**
     * Destroys each interstitial and rewarded entry owned by this activity or by a collected one,
     * prunes the activity stack, and if anything was destroyed rebuilds the non-banner ads for the
     * activity now on top.
     */
    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        var putIn = false
        insAdMap.values.forEach {
            if (it.activity == null || it.activity == activity) {
                it.destroy()
                putIn = true
            }
        }
        videoMap.values.forEach {
            if (it.activity == null || it.activity == activity) {
                it.destroy()
                putIn = true
            }
        }

        // Walks backward so removeAt does not shift indices that are still to be visited.
        for (i in stackActivityList.size - 1 downTo 0) {
            val reference = stackActivityList[i]
            val a = reference.get()
            if (a == null || a == activity) {
                stackActivityList.removeAt(i)
            }
        }
        LogUtil.i("[onDestroy]:${stackActivityList.size}")

        // Once any entry matched, both maps are cleared wholesale, so createAd then builds a fresh
        // ad for every unit against the top activity.
        if (putIn) {
            insAdMap.clear()
            videoMap.clear()

            // Recreate the ads for the activity now on top of the stack
            if (stackActivityList.isNotEmpty()) {
                val a = stackActivityList.last().get()
                if (a != null) {
                    createAd(a)
                    // Banners are skipped because loadAd has no banner branch; banner views belong
                    // to each handler and are rebuilt through showAd.
                    sdkPlatformConfig.allUnit {
                        if (it.type != "banner") {
                            loadAd(it)
                        }
                    }
                }
            }
        }

        // Runs after the rebuild, so this handler gets no further init-time loads; clearing
        // mainHandler drops whatever is still queued on it, including work handed to
        // DelayedManager with it.
        handlerList.remove(this)
        bannerView?.destroy()
        bannerView = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun agreePrivacy(context: Context) {
        AppLovinPrivacySettings.setHasUserConsent(true, context)
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context)
        AppLovinPrivacySettings.setDoNotSell(false, context)
    }

    /**
     * Returns the adaptive banner height in dp, the same value createBanner converts to pixels for
     * its layout params.
     */
    override fun getBannerHeight(activity: Activity): Int {
        return MaxAdFormat.BANNER.getAdaptiveSize(activity).height
    }

    /**
     * createAd runs first, so a unit whose activity was collected gets a fresh ad bound to this
     * activity; showAd itself does not check readiness, which hasAd reports.
     */
    override fun showAd(adUnit: AdUnit, activity: Activity) {
        if (!isInit) {
            LogUtil.e("Max sdk is not init!")
            return
        }
        createAd(activity)
        when (adUnit.type) {
            "interstitial" -> {
                insAdMap[adUnit.code]?.showAd()
            }
            "video" -> {
                videoMap[adUnit.code]?.showAd()
            }
            "banner" -> {
                createBanner(activity)
            }
        }
    }

    /**
     * Only banners can be hidden: the view is detached and its refresh stopped, but it stays in
     * bannerView so a later show reattaches the same view.
     */
    override fun hideAd(adUnit: AdUnit, activity: Activity) {
        if (adUnit.type == "banner") {
            bannerView?.let {
                bannerLayout?.removeAllViews()
                it.visibility = View.GONE
                it.stopAutoRefresh()
            }
        }
    }

    /**
     * Banners always report true because createBanner loads on demand; unknown types and missing
     * map entries report false.
     */
    override fun hasAd(adUnit: AdUnit, activity: Activity): Boolean {
        if (!isInit) {
            LogUtil.e("Max sdk is not init!")
            return false
        }
        createAd(activity)

        return when (adUnit.type) {
            "interstitial" -> insAdMap[adUnit.code]?.isReady() ?: false
            "video" -> videoMap[adUnit.code]?.isReady() ?: false
            "banner" -> {
                true
            }
            else -> false
        }
    }

    /**
     * This public entry builds any missing ads for the activity before loading; the private
     * overload assumes the maps are already filled.
     */
    override fun loadAd(adUnit: AdUnit, activity: Activity) {
        createAd(activity)
        loadAd(adUnit)
    }

    /**
     * Interstitial and video units call the SDK load and then report a start-load; banner and
     * unknown types are ignored here.
     */
    private fun loadAd(unit: AdUnit) {
        if (!isInit) {
            LogUtil.e("Max sdk is not init!")
            return
        }
        LogUtil.i("[loadAd]:${unit.type},${unit.code}")
        when (unit.type) {
            "interstitial" -> {
                insAdMap[unit.code]?.loadAd()
                listener.onAdStartLoad(unit.toAdInfo())
            }
            "video" -> {
                videoMap[unit.code]?.loadAd()
                listener.onAdStartLoad(unit.toAdInfo())
            }
        }
    }

    /**
     * For each configured interstitial and video unit, drops an entry whose activity is gone and
     * creates one when the code is absent; a live entry is kept even if it belongs to another
     * activity.
     */
    private fun createAd(activity: Activity) {
        sdkPlatformConfig.foreachUnit("interstitial") {
            if (insAdMap.containsKey(it.code)) {
                val get = insAdMap[it.code]
                if (get?.isDestroy() == true) {
                    insAdMap.remove(it.code)
                    LogUtil.d("[createAd][ins][isDestroy]:${get.activityName}")
                }
            }
            if (!insAdMap.containsKey(it.code)) {
                val ad = MaxInterstitialAd(it.code, activity).apply {
                    setListener(TJMaxAdListener(it))
                    if (hasAdjust) {
                        setRevenueListener { ad ->
                            AdjustHandler.trackAdRevenue(activity, "interstitial", ad)
                        }
                    }
                }
                val weakReferenceIns = WeakReferenceAd(activity, ad)
                insAdMap[it.code] = weakReferenceIns
                LogUtil.i("[createAd][ins][new]:${weakReferenceIns.activityName}")
            }
        }
        sdkPlatformConfig.foreachUnit("video") {
            if (videoMap.containsKey(it.code)) {
                val get = videoMap[it.code]
                if (get?.isDestroy() == true) {
                    videoMap.remove(it.code)
                    LogUtil.i("[createAd][video][isDestroy]:${get.activityName}")
                }
            }
            if (!videoMap.containsKey(it.code)) {
                // Rewarded ads are obtained through getInstance, whereas the interstitial branch
                // constructs them.
                val ad = MaxRewardedAd.getInstance(it.code, activity).apply {
                    setListener(TJMaxRewardedAdListener(it))
                    if (hasAdjust) {
                        setRevenueListener { ad ->
                            AdjustHandler.trackAdRevenue(activity, "video", ad)
                        }
                    }
                }
                val weakReferenceVideo = WeakReferenceAd(activity, ad)
                videoMap[it.code] = weakReferenceVideo
                LogUtil.i("[createAd][video][new]:${weakReferenceVideo.activityName}")
            }
        }
    }

    override fun onCreateBanner(group: ViewGroup?, activity: Activity) {
        super.onCreateBanner(group, activity)
    }

    /**
     * Builds the banner once per handler and reattaches it afterwards. With several banner units
     * configured, the first creates the view and the rest take the reuse path, only swapping its
     * listener.
     */
    private fun createBanner(activity: Activity) {
        sdkPlatformConfig.foreachUnit("banner") {
            if (bannerView == null) {
                // Without a host layout nothing is created and bannerView stays null, so a later
                // call tries again.
                val group = bannerLayout ?: return@foreachUnit
                group.removeAllViews()
                val ad = MaxAdView(it.code, activity).apply {
                    if (hasAdjust) {
                        setRevenueListener { ad ->
                            AdjustHandler.trackAdRevenue(activity, "banner", ad)
                        }
                    }
                }.apply {
                    setListener(TJMaxAdViewAdListener(it))
                    // The adaptive height in dp is converted to pixels, e.g. a 50 dp banner on a
                    // density-3 screen gets 150 px.
                    val heightDp = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
                    val heightPx = AppLovinSdkUtils.dpToPx(activity, heightDp)
                    layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
                    setExtraParameter("adaptive_banner", "true")
                    group.addView(this)
                    // The view is attached before loading, and the start-load event is reported
                    // right after the load call.
                    startAutoRefresh()
                    loadAd()
                    listener.onAdStartLoad(it.toAdInfo())
                }
                bannerView = ad
            } else {
                val group = bannerLayout ?: return@foreachUnit
                group.removeAllViews()
                // Reattaches the existing view that hideAd detached, and restarts the refresh that
                // hideAd stopped.
                group.addView(bannerView)
                bannerView?.apply {
                    setListener(TJMaxAdViewAdListener(it))
                    visibility = View.VISIBLE
                    startAutoRefresh()
                }
            }
        }
    }

    /**
     * Accepts null: with a null error each field prints as null.
     */
    fun toLog(e: MaxError?): String {
        return "code:${e?.code},msg:${e?.message},other:${e?.adLoadFailureInfo}"
    }

    /**
     * Platform and object are filled only when an SDK ad is passed, so load-failure and start-load
     * events carry just code and type.
     */
    private fun AdUnit.toAdInfo(ad: MaxAd? = null): AdInfo {
        val info = AdInfo()
        info.code = code
        info.type = AdType.formatMaxType(type)
        info.`object` = ad
        if (ad != null) {
            info.platform = AdPlatform.formatMaxPlatform(ad.networkName)
        }
        return info
    }

    /**
     * Forwards banner events to the shared listener and reports load outcomes to DelayedManager
     * under the banner_load key.
     */
    private inner class TJMaxAdViewAdListener(private val adUnit: AdUnit): MaxAdViewAdListener {
        var isLoaded = false
        override fun onAdExpanded(ad: MaxAd) {}

        override fun onAdCollapsed(ad: MaxAd) {}

        override fun onAdLoaded(ad: MaxAd) {
            isLoaded = true
            listener.onAdLoaded(adUnit.toAdInfo(ad))
            DelayedManager.success("banner_load")
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener.onAdShowed(adUnit.toAdInfo(ad))
        }

        override fun onAdLoadFailed(adUnitId: String, e: MaxError) {
            listener.onAdLoadFail(adUnit.toAdInfo(), toLog(e))
            DelayedManager.retry(mainHandler, "banner_load") {
                loadAd(adUnit)
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
            listener.onAdShowFail(adUnit.toAdInfo(ad), toLog(e))
        }

        override fun onAdHidden(ad: MaxAd) {
            listener.onAdClose(adUnit.toAdInfo(ad), false)
        }

        override fun onAdClicked(ad: MaxAd) {
            listener.onAdClick(adUnit.toAdInfo(ad))
        }
    }

    /**
     * Interstitials reload after they are hidden. Both load and display failures hand a reload to
     * DelayedManager under interstitial_load, and a successful load reports success for that key.
     */
    private inner class TJMaxAdListener(private val adUnit: AdUnit): MaxAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            listener.onAdLoaded(adUnit.toAdInfo(ad))
            DelayedManager.success("interstitial_load")
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener.onAdShowed(adUnit.toAdInfo(ad))
        }

        override fun onAdLoadFailed(adUnitId: String, e: MaxError) {
            listener.onAdLoadFail(adUnit.toAdInfo(), toLog(e))
            DelayedManager.retry(mainHandler, "interstitial_load") {
                loadAd(adUnit)
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
            listener.onAdShowFail(adUnit.toAdInfo(ad), toLog(e))
            DelayedManager.retry(mainHandler, "interstitial_load") {
                loadAd(adUnit)
            }
        }

        /**
         * Reloads at once so the next show has an ad ready; the close event always passes false
         * for the reward flag.
         */
        override fun onAdHidden(ad: MaxAd) {
            listener.onAdClose(adUnit.toAdInfo(ad), false)
            loadAd(adUnit)
        }

        override fun onAdClicked(ad: MaxAd) {
            listener.onAdClick(adUnit.toAdInfo(ad))
        }
    }

    /**
     * isReward tracks whether the current showing earned a reward: it is cleared on display, set
     * by onUserRewarded, reported with the close event and then cleared again.
     */
    private inner class TJMaxRewardedAdListener(private val adUnit: AdUnit): MaxRewardedAdListener {
        private var isReward = false
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            isReward = true
            listener.onAdRewarded(adUnit.toAdInfo(ad))
        }

        override fun onAdLoaded(ad: MaxAd) {
            listener.onAdLoaded(adUnit.toAdInfo(ad))
            DelayedManager.success("video_load")
        }

        override fun onAdDisplayed(ad: MaxAd) {
            isReward = false
            listener.onAdShowed(adUnit.toAdInfo(ad))
        }

        override fun onAdLoadFailed(adUnitId: String, e: MaxError) {
            listener.onAdLoadFail(adUnit.toAdInfo(), toLog(e))
            DelayedManager.retry(mainHandler, "video_load") {
                loadAd(adUnit)
            }
        }

        override fun onAdDisplayFailed(ad: MaxAd, e: MaxError) {
            listener.onAdShowFail(adUnit.toAdInfo(ad), toLog(e))
            DelayedManager.retry(mainHandler, "video_load") {
                loadAd(adUnit)
            }
        }

        /**
         * Reports before clearing. A showing that reached onUserRewarded closes with true, and one
         * that never did closes with false.
         */
        override fun onAdHidden(ad: MaxAd) {
            listener.onAdClose(adUnit.toAdInfo(ad), isReward)
            isReward = false
            loadAd(adUnit)
        }

        override fun onAdClicked(ad: MaxAd) {
            listener.onAdClick(adUnit.toAdInfo(ad))
        }

        override fun onRewardedVideoStarted(ad: MaxAd) {}

        override fun onRewardedVideoCompleted(ad: MaxAd) {}
    }
}
