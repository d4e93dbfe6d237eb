/*
 * Each activity has its own SDKEasy, created in onCreate with activityImp and found again by
 * activity class. Methods that get only a Context use it when it is an Activity, else the activity
 * on top of ActivityStack, and return 0, false or nothing when there is none. Readiness and show
 * calls map onto SDKEasy's video, interstitial and banner calls, while splash and interstitial
 * video are never offered. The banner container passes from showBannerAd to SDKEasy through the
 * bannerContainer field. Ad events come back through one EventForwarder, which tags them with the
 * holder's scene before fanning them out.
 */
package com.ixtafen.lib.ad.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdkUtils
import com.ixtafen.easy.SDKEasy
import com.ixtafen.easy.imp.SDKEasyActivityImp
import com.ixtafen.easy.imp.SDKEasyApplicationImp
import com.ixtafen.easy.info.SdkPlatformConfig
import com.ixtafen.lib.ad.AdListener
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.lib.ad.info.AdInfo
import com.ixtafen.lib.ad.info.EventOLConfig
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.ad.manager.ActivityStack
import com.ixtafen.lib.ad.manager.AdConfigReader
import com.ixtafen.lib.ad.manager.AdHolder
import com.ixtafen.lib.ad.settings.AdConfigs
import com.ixtafen.lib.core.sdk.SdkAvailability
import com.ixtafen.lib.message.MessageBus
import com.ixtafen.lib.message.MessageData
import com.ixtafen.lib.message.MessageKeys

/**
 * The AppLovin MAX adapter that IxtafenAd creates from the ad config ("adClazz"). It runs MAX
 * through the easy module: SDKEasy with the MAX handler, one SDKEasy per activity, for the ad units
 * of the config. IxtafenAd's policy has already been asked before a show, so interstitials are
 * shown forced past SDKEasy's own pacing. SDKEasy's ad events go to the adapter's listeners and the
 * shown ad's listener, to the ad controller (onAdShow/onAdClose) and to the message bus ("sys.ad").
 */
internal class MaxAdProvider : BaseAdController() {
    /**
     * Read on each failure or load-start event, so its flags decide which of those reach the
     * message bus; show, click, reward and close are posted whenever auto events are on.
     */
    private val eventConfig = EventOLConfig()
    /**
     * Set by showBannerAd just before SDKEasy is asked to show, and handed back to SDKEasy by
     * activityImp.onCreateBanner.
     */
    private var bannerContainer: ViewGroup? = null
    /**
     * Set after the first onCreate adds the forwarder, so later activities add no second one.
     */
    private var listening = false
    private val activityImp = object : SDKEasyActivityImp {
        override fun onCreateBanner(): ViewGroup? = bannerContainer
    }

    override fun getName(): String = "max"

    override fun getAdCache(): AdConfigs = AdConfigs()

    override fun init(application: Application) {
        SDKEasy.init(application, object : SDKEasyApplicationImp {
            // The body runs when SDKEasy asks for the config, so the units are read from
            // AdConfigReader at that moment, each added with its type and code.
            override fun onSdkPlatformConfig(): SdkPlatformConfig = SdkPlatformConfig.toMaxSdk().apply {
                AdConfigReader.getPlatformInfo().allUnit().forEach { addAdUnit(it.type, it.code) }
            }
        })
        initialized.set(true)
    }

    private fun easy(context: Context): SDKEasy? {
        val activity = context as? Activity ?: ActivityStack.getNowActivity() ?: return null
        return SDKEasy.getInstance(activity.javaClass)
    }

    override fun onCreate(activity: Activity) {
        val easy = SDKEasy.getInstance(activity, activityImp)
        // IxtafenSdk dispatches onCreate only once privacy is agreed: hand that consent to MAX
        SDKEasy.agreePrivacy(activity)
        if (!listening) {
            easy.addAdListener(EventForwarder())
            listening = true
        }
        // Privacy consent and the forwarder are both in place before easy.onCreate, so events
        // raised during it are forwarded.
        easy.onCreate(activity)
        started.set(true)
    }

    override fun onResume(activity: Activity) {
        easy(activity)?.onResume(activity)
    }

    override fun onPause(activity: Activity) {
        easy(activity)?.onPause(activity)
    }

    override fun onDestroy(activity: Activity) {
        easy(activity)?.onDestroy(activity)
    }

    /** The banner's height in pixels. */
    override fun getBannerHeight(context: Context): Int {
        val easy = easy(context) ?: return 0
        // SDKEasy's height is treated as dp and converted for this context; for example 50 at
        // density 2.0 gives 100.
        return AppLovinSdkUtils.dpToPx(context, easy.getBannerHeight())
    }

    /**
     * Loading itself is left to SDKEasy; this only reports whether the config has any unit of
     * adType, for example false for "splash" when only video and banner units exist.
     */
    override fun startLoad(context: Context, adType: String): Boolean =
        AdConfigReader.getPlatformInfo().allUnit().any { it.type == adType }

    /**
     * Splash and interstitial video have no SDKEasy path here, so their checks and shows return
     * false.
     */
    override fun isSplashReady(context: Context): Boolean = false

    override fun isVideoReady(context: Context): Boolean = easy(context)?.hasVideo() ?: false

    override fun isInterstitialVideoReady(context: Context): Boolean = false

    override fun isInterstitialReady(context: Context): Boolean = easy(context)?.hasInterstitial() ?: false

    override fun isBannerReady(context: Context): Boolean = easy(context)?.hasBanner() ?: false

    /**
     * Native requests reuse the banner path, so they replace the stored banner container.
     */
    override fun showNativeAd(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean =
        showBannerAd(context, viewGroup, sceneInfo)

    override fun showSplashAd(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean = false

    override fun showBannerAd(context: Context, viewGroup: ViewGroup?, sceneInfo: SceneInfo): Boolean {
        bannerContainer = viewGroup
        return easy(context)?.showBanner() ?: false
    }

    override fun hideBanner(context: Context, viewGroup: ViewGroup?) {
        easy(context)?.hideBanner()
    }

    override fun hideNativeAd(context: Context, sceneInfo: SceneInfo) {}

    /**
     * The close callback ignores its arguments; reward and close reach listeners through
     * EventForwarder instead.
     */
    override fun showVideo(context: Context, sceneInfo: SceneInfo): Boolean =
        easy(context)?.showVideo(SDKEasy.OnAdCloseCallback { _, _ -> }) ?: false

    override fun showInterstitial(context: Context, sceneInfo: SceneInfo): Boolean =
        easy(context)?.showInterstitial(true, SDKEasy.OnEmptyCallback { }) ?: false

    /**
     * Video and interstitial holders are keyed by type alone, and a banner by "banner_" plus the
     * id of whatever activity is on top when the event arrives. Other types, or no activity, give
     * null and so no holder.
     */
    private fun holderKey(info: AdInfo): String? = when (info.type) {
        "video", "interstitial" -> info.type
        "banner" -> ActivityStack.getNowActivity()?.let { "banner_" + ActivityStack.activityId(it) }
        else -> null
    }

    /**
     * Every registered adapter listener gets the event first, then the listener of the matching
     * AdHolder if one exists.
     */
    private fun notify(info: AdInfo, action: (AdListener<AdInfo>) -> Unit) {
        listeners.forEach(action)
        holderKey(info)?.let { AdHolder.get(it) }?.listener?.let(action)
    }

    /**
     * Nothing is posted while auto events are off. Null scene ids are put as given, and revenue is
     * added only when a value is passed.
     */
    private fun post(name: String, info: AdInfo, revenue: Double? = null) {
        if (!SdkAvailability.isAutoEventEnabled()) return
        val data = MessageData.Builder()
            .put(MessageKeys.adType, info.type)
            .put(MessageKeys.adUnit, info.code)
            .put(MessageKeys.adProvider, info.platform)
            .put(MessageKeys.adId, info.sceneInfo?.adId)
            .put(MessageKeys.sceneId, info.sceneInfo?.sceneId)
        if (revenue != null) data.put(MessageKeys.revenue, revenue)
        MessageBus.postAd(name, data.build())
    }

    private inner class EventForwarder : SDKEasy.OnAdListener {
        override fun onAdShow(adInfo: AdInfo) {
            // The holder's sceneInfo is copied onto the event before any listener sees it, so
            // listeners get the scene the show was requested for.
            holderKey(adInfo)?.let { AdHolder.get(it) }?.let { adInfo.sceneInfo = it.sceneInfo }
            notify(adInfo) { it.onImpression(adInfo) }
            IxtafenAd.getAdController()?.onAdShow(adInfo)
            // ad_revenue follows only when the event carries a MaxAd, using that ad's revenue.
            post("ad_show", adInfo)
            (adInfo.`object` as? MaxAd)?.let { post("ad_revenue", adInfo, it.revenue) }
        }

        override fun onAdClick(adInfo: AdInfo) {
            notify(adInfo) { it.onClick(adInfo) }
            post("ad_click", adInfo)
        }

        override fun onAdRewarded(adInfo: AdInfo) {
            holderKey(adInfo)?.let { AdHolder.get(it) }?.let { adInfo.sceneInfo = it.sceneInfo }
            notify(adInfo) { it.onReward(adInfo) }
            post("ad_rewarded", adInfo)
        }

        override fun onAdClose(adInfo: AdInfo, rewarded: Boolean) {
            holderKey(adInfo)?.let { AdHolder.get(it) }?.let { adInfo.sceneInfo = it.sceneInfo }
            notify(adInfo) { it.onClosed(adInfo) }
            IxtafenAd.getAdController()?.onAdClose(adInfo)
            post("ad_close", adInfo)
            // Only full-screen holders are dropped, after listeners and the controller have read
            // them; banner holders stay registered.
            if (adInfo.type == "video" || adInfo.type == "interstitial") AdHolder.unregister(adInfo.type)
        }

        override fun onAdShowFail(adInfo: AdInfo) {
            // Listeners get code -1 whatever the event flag says; the flag gates only the bus
            // post.
            notify(adInfo) { it.onError(adInfo, -1, "show failed") }
            if (eventConfig.get().onAdError) post("ad_show_fail", adInfo)
        }

        /**
         * Load failures and load starts reach no listener, only the bus, and only when their flags
         * are on.
         */
        override fun onAdLoadFail(adInfo: AdInfo) {
            if (eventConfig.get().onAdLoadFail) post("ad_load_fail", adInfo)
        }

        override fun onAdStartLoad(adInfo: AdInfo) {
            if (eventConfig.get().onAdLoadStart) post("ad_load_start", adInfo)
        }
    }
}
