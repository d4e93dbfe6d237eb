/*
 * Reports each MAX ad's revenue to Adjust, then adds it to a running total kept in preferences.
 * Once that total exceeds 0.1 USD, it logs a Firebase event carrying the total and resets the
 * stored total to zero. A null ad does nothing.
 */
package com.ixtafen.easy.handler

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.applovin.mediation.MaxAd
import com.ixtafen.lib.core.util.PrefsStore as PreferencesUtil
import com.ixtafen.lib.event.EventTracker
import com.ixtafen.lib.log.IxtafenLog

object AdjustHandler {
    fun trackAdRevenue(context: Context, type: String, ad: MaxAd?) {
        if (ad == null) {
            return
        }
        val adRevenue = AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX)
        adRevenue.setRevenue(ad.revenue, "USD")
        adRevenue.setAdRevenueNetwork(ad.networkName)
        adRevenue.setAdRevenueUnit(ad.adUnitId)
        adRevenue.setAdRevenuePlacement(ad.placement)
        // track Adjust ad revenue
        Adjust.trackAdRevenue(adRevenue)
        // The total is stored as a Float under "revenue_cache", so it survives across calls and
        // stays below the threshold between reports.
        var cacheRevenue = PreferencesUtil.getFloat("revenue_cache", 0.0f)
        val revenue = ad.revenue.toFloat()
        cacheRevenue += revenue
        IxtafenLog.i("【太极】【$type】当前价格=$revenue,累计价格=$cacheRevenue")

        var tmp = cacheRevenue
        // 结算一次广告收益
        if (tmp.toDouble() > 0.1) {
            val bundle = Bundle()
            bundle.putDouble("value", tmp.toDouble())
            bundle.putString("currency", "USD")
            EventTracker.logFirebaseEvent(context, "Total_Ads_Revenue_01", bundle)
            tmp = 0.0f
        }
        PreferencesUtil.putFloat("revenue_cache", tmp)
    }
}
