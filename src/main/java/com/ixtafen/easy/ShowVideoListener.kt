/*
 * Adapts an OnAdCloseCallback to OnAdListener, so that a closed ad passes its AdInfo and the
 * isRewarded flag to onClose. All other events defer to the interface's default implementations
 * and never reach the callback. A failed show or load therefore produces no onClose call from this
 * class.
 */
package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.OnAdCloseCallback
import com.ixtafen.easy.SDKEasy.OnAdListener
import com.ixtafen.lib.ad.info.AdInfo

class ShowVideoListener constructor(
    private val function: OnAdCloseCallback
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
        function.onClose(adInfo, isRewarded)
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
