/*
 * Declares the hooks that a network-specific controller supplies: starting a load per ad type,
 * readiness checks for each format, the ad configuration, and showing or hiding each format.
 * BaseAdController wraps these hooks in its public calls, and a false return from its splash,
 * video or interstitial show hook makes it undo the AdHolder registration it made first.
 */
package com.ixtafen.lib.ad.base

import android.content.Context
import android.view.ViewGroup
import com.ixtafen.lib.ad.anno.AdType
import com.ixtafen.lib.ad.info.SceneInfo
import com.ixtafen.lib.ad.settings.AdConfigs

internal interface AdTypeHandler {
    /**
     * Returning false makes loadAd report failure at once, without adding the type as loading
     * or starting a timeout.
     */
    fun startLoad(context: Context, @AdType adType: String): Boolean

    fun isSplashReady(context: Context): Boolean

    fun isVideoReady(context: Context): Boolean

    fun isInterstitialVideoReady(context: Context): Boolean

    fun isInterstitialReady(context: Context): Boolean

    fun isBannerReady(context: Context): Boolean

    /**
     * preloadAd reloads nothing for a type whose config this returns null for.
     */
    fun getAdCache(): AdConfigs

    fun showNativeAd(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean

    fun showSplashAd(context: Context, viewGroup: ViewGroup, sceneInfo: SceneInfo): Boolean

    fun showBannerAd(context: Context, viewGroup: ViewGroup?, sceneInfo: SceneInfo): Boolean

    fun hideBanner(context: Context, viewGroup: ViewGroup?)

    fun hideNativeAd(context: Context, sceneInfo: SceneInfo)

    fun showVideo(context: Context, sceneInfo: SceneInfo): Boolean

    fun showInterstitial(context: Context, sceneInfo: SceneInfo): Boolean
}
