/*
 * Callbacks a platform handler fires for each ad event, each carrying the ad's AdInfo; the load,
 * show and error failures also pass the platform's code as a string.
 */
package com.ixtafen.easy.listener

import com.ixtafen.lib.ad.info.AdInfo

/** Ad events a platform handler reports to SDKEasy. */
interface HandlerAdListener {
    fun onAdShowed(adInfo: AdInfo)
    fun onAdRewarded(adInfo: AdInfo)
    fun onAdClose(adInfo: AdInfo, rewarded: Boolean)
    fun onAdClick(adInfo: AdInfo)
    fun onAdLoaded(adInfo: AdInfo)
    fun onAdLoadFail(adInfo: AdInfo, code: String)
    fun onAdShowFail(adInfo: AdInfo, code: String)
    fun onAdError(adInfo: AdInfo, code: String)
    fun onAdStartLoad(adInfo: AdInfo)
}
