package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.InnerListener
import com.ixtafen.easy.SDKEasy.OnAdListener
import com.ixtafen.lib.ad.info.AdInfo

// InnerListener is an inner class of SDKEasy, so it is created with the SDKEasy instance as receiver
fun ShowVideoInnerListener(
    easy: SDKEasy,
    listener: OnAdListener
): InnerListener = with(easy) {
    // Unlike the interstitial variant, show-fail is not overridden here, so it never reaches the
    // listener. Every forwarded event is posted through the handler.
    object : InnerListener() {

        override fun onAdShow(adInfo: AdInfo) {
            easy.handler.post { listener.onAdShow(adInfo) }
        }

        override fun onAdClick(adInfo: AdInfo) {
            easy.handler.post { listener.onAdClick(adInfo) }
        }

        override fun onAdClose(adInfo: AdInfo, isRewarded: Boolean) {
            easy.handler.post { listener.onAdClose(adInfo, isRewarded) }
        }

        override fun onAdRewarded(adInfo: AdInfo) {
            easy.handler.post { listener.onAdRewarded(adInfo) }
        }

    }
}
