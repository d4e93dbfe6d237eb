/*
 * Fallback used when the platform string matches no supported handler. Every operation only logs
 * an error, hasAd always reports false, and onDestroy still calls the base so that any banner
 * container is cleared.
 */
package com.ixtafen.easy.handler

import android.app.Activity
import android.content.Context
import com.ixtafen.lib.ad.info.AdUnit
import com.ixtafen.easy.utils.LogUtil

class EmptyHandler : BaseHandler() {
    override fun agreePrivacy(context: Context) {
        LogUtil.e("[loadAd]Empty Handler")
    }
    override fun hasAd(adUnit: AdUnit, activity: Activity): Boolean {
        LogUtil.e("[hasAd]Empty Handler")
        // Always false, because this handler never loads anything.
        return false
    }

    override fun loadAd(adUnit: AdUnit, activity: Activity) {
        LogUtil.e("[loadAd]Empty Handler")
    }

    override fun showAd(adUnit: AdUnit, activity: Activity) {
        LogUtil.e("[showAd]Empty Handler")
    }

    override fun hideAd(adUnit: AdUnit, activity: Activity) {
        LogUtil.e("[hideAd]Empty Handler")
    }

    override fun onCreate(activity: Activity) {
        LogUtil.e("[onCreate]Empty Handler")
    }

    override fun onResume(activity: Activity) {
        LogUtil.e("[onResume]Empty Handler")
    }

    override fun onPause(activity: Activity) {
        LogUtil.e("[onPause]Empty Handler")
    }

    override fun onDestroy(activity: Activity) {
        // The base call comes first, as its CallSuper annotation requires, so banner views are
        // removed before logging.
        super.onDestroy(activity)
        LogUtil.e("[onDestroy]Empty Handler")
    }

}
