/*
 * Holds an ad's info and reports it as shown to the InnerListener it is invoked with.
 */
package com.ixtafen.easy

import com.ixtafen.easy.SDKEasy.InnerListener
import com.ixtafen.lib.ad.info.AdInfo

internal class AdShowAction(private val adInfo: AdInfo): (InnerListener) -> Unit {
    override fun invoke(it: InnerListener) {
        it.onAdShow(adInfo)
    }

}
