/*
 * Builds an InnerListener that forwards show, show-failure, click, close and reward events to a
 * public OnAdListener. Each event is posted to the SDKEasy instance's handler rather than called
 * directly, so the listener runs later, on that handler's thread. Load and error events are not
 * overridden here.
 */
package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.InnerListener
import com.ixtafen.easy.SDKEasy.OnAdListener
import com.ixtafen.lib.ad.info.AdInfo

// InnerListener is an inner class of SDKEasy, so it is created with the SDKEasy instance as receiver
fun ShowInterstitialInnerListener(
    easy: SDKEasy,
    listener: OnAdListener
): InnerListener = with(easy) {
    object : InnerListener() {

        override fun onAdShow(adInfo: AdInfo) {
            easy.handler.post { listener.onAdShow(adInfo) }
        }

        override fun onAdShowFail(adInfo: AdInfo) {
            easy.handler.post { listener.onAdShowFail(adInfo) }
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
