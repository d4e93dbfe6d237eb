/*
 * Adapts a no-argument OnEmptyCallback to OnAdListener, so that only closing the ad fires the
 * callback, whatever isRewarded is. Every other event defers to the interface's default
 * implementation, so show failures, load failures and errors never invoke the callback.
 */
package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.OnAdListener
import com.ixtafen.easy.SDKEasy.OnEmptyCallback
import com.ixtafen.lib.ad.info.AdInfo

class ShowInterstitialListener constructor(
    private val function: OnEmptyCallback
) : OnAdListener {
    override fun onAdShow(adInfo: AdInfo) {
        super.onAdShow(adInfo)
    }

    override fun onAdShowFail(adInfo: AdInfo) {
        super.onAdShowFail(adInfo)
    }

    override fun onAdClick(adInfo: AdInfo) {
        super.onAdClick(adInfo)
    }

    override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
        function.callback()
    }

    override fun onAdStartLoad(adInfo: AdInfo) {
        super.onAdStartLoad(adInfo)
    }

    override fun onAdLoadFail(adInfo: AdInfo) {
        super.onAdLoadFail(adInfo)
    }

    override fun onAdRewarded(adInfo: AdInfo) {
        super.onAdRewarded(adInfo)
    }

    override fun onAdError(adInfo: AdInfo, message: String) {
        super.onAdError(adInfo, message)
    }
}
