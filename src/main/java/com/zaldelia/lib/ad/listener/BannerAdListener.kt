/*
 * Banner and ad-view listener whose expand and collapse callbacks, like the inherited ones, do
 * nothing.
 */
package com.zaldelia.lib.ad.listener

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener

/**
 * @title banner广告事件监听器
 */
class BannerAdListener : BaseAdListener(), MaxAdViewAdListener {
    override fun onAdExpanded(ad: MaxAd?) {
    }

    override fun onAdCollapsed(ad: MaxAd?) {
    }
}
