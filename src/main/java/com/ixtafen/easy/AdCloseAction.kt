/*
 * Holds an ad's info and reward flag, and reports both as a close to the InnerListener it is
 * invoked with.
 */
package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.InnerListener
import com.ixtafen.lib.ad.info.AdInfo

internal class AdCloseAction(private val adInfo: AdInfo, private val isRewarded: Boolean): (InnerListener) -> Unit {
    override fun invoke(it: InnerListener) {
        it.onAdClose(adInfo, isRewarded)
    }

}
