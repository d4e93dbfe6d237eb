package com.ixtafen.easy.manager

import android.app.Activity
import com.ixtafen.easy.SDKEasy
import com.ixtafen.easy.handler.BaseHandler

/**
 * Runs SDKEasy's per-type calls on the platform handler for the configured units of that type:
 * a type has an ad when one of its units has, and showAd shows the first unit that has one.
 */
class AdManager(private val activity: Activity, private val handler: BaseHandler) {

    fun loadAd(activity: Activity) {
        SDKEasy.getSdkPlatformConfig().allUnit { handler.loadAd(it, activity) }
    }

    fun getBannerHeight(): Int = handler.getBannerHeight(activity)

    fun hasAd(type: String): Boolean {
        var has = false
        SDKEasy.getSdkPlatformConfig().foreachUnit(type) {
            if (!has && handler.hasAd(it, activity)) has = true
        }
        return has
    }

    fun hideAd(type: String, activity: Activity) {
        SDKEasy.getSdkPlatformConfig().foreachUnit(type) { handler.hideAd(it, activity) }
    }

    fun showAd(type: String, activity: Activity): Boolean {
        var shown = false
        SDKEasy.getSdkPlatformConfig().foreachUnit(type) {
            if (!shown && handler.hasAd(it, activity)) {
                handler.showAd(it, activity)
                shown = true
            }
        }
        return shown
    }
}
