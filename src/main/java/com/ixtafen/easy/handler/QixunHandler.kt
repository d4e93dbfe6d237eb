package com.ixtafen.easy.handler

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.easy.listener.HandlerAdListener
import com.ixtafen.lib.ad.info.AdUnit
import com.ixtafen.easy.utils.LogUtil

/**
 * Handler for the qixun platform. The qixun SDK here serves online parameters only (SDKAgent) and
 * no ads, so no unit ever has one.
 */
internal class QixunHandler : BaseHandler() {
    companion object {
        fun init(app: Application, listener: HandlerAdListener) {
            LogUtil.i("[qiXun] init: no ad service")
        }
    }

    override fun agreePrivacy(context: Context) {}
    override fun hasAd(adUnit: AdUnit, activity: Activity): Boolean = false
    override fun loadAd(adUnit: AdUnit, activity: Activity) {}
    override fun showAd(adUnit: AdUnit, activity: Activity) {}
    override fun hideAd(adUnit: AdUnit, activity: Activity) {}
    override fun onCreate(activity: Activity) {}
    override fun onResume(activity: Activity) {}
    override fun onPause(activity: Activity) {}
}
