/*
 * Holds an ad's info and reports a click for it to the InnerListener it is invoked with.
 */
package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.InnerListener
import com.ixtafen.lib.ad.info.AdInfo

internal class AdClickAction(private val adInfo: AdInfo): (InnerListener) -> Unit {
    override fun invoke(it: InnerListener) {
        it.onAdClick(adInfo)
    }

}
