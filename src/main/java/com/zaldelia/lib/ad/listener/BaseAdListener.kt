/*
 * Implements each MAX ad callback as an empty method, so subclasses only override the events they
 * handle; load and display failures are ignored here too.
 */
package com.zaldelia.lib.ad.listener

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError

/**
 * @title 广告事件监听器
 */
open class BaseAdListener : MaxAdListener {
    override fun onAdLoaded(ad: MaxAd?) {
    }

    override fun onAdDisplayed(ad: MaxAd?) {
    }

    override fun onAdHidden(ad: MaxAd?) {
    }

    override fun onAdClicked(ad: MaxAd?) {
    }

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
    }

}
