package com.ixtafen.easy.imp

import android.app.Activity
import android.content.Context
import com.ixtafen.lib.ad.info.AdUnit

/**
 * The work one ad platform does for SDKEasy: activity lifecycle, privacy, and load/show/hide/has
 * per ad unit. onInit runs once per process, on the first activity.
 */
interface AdHandlerImp {
    fun onInit(activity: Activity) {}
    fun onCreate(activity: Activity)
    fun onResume(activity: Activity)
    fun onPause(activity: Activity)
    fun onDestroy(activity: Activity)
    fun agreePrivacy(context: Context)
    fun hasAd(adUnit: AdUnit, activity: Activity): Boolean
    fun loadAd(adUnit: AdUnit, activity: Activity)
    fun showAd(adUnit: AdUnit, activity: Activity)
    fun hideAd(adUnit: AdUnit, activity: Activity)
    fun getBannerHeight(activity: Activity): Int = 0
}
