/*
 * Exercises SDKEasy on the MAX platform under Robolectric. The app is set up with three ad units.
 * In one activity the test then runs a rewarded video, forced and unforced interstitials, and a
 * banner that is attached and detached. A video shown after the activity finishes must fail.
 * closeShownAd dismisses the full-screen ad through the close button of the newest dialog. It then
 * drains the main looper, so close callbacks and reloads run before the next step. A second test
 * checks a Ctrl rule.
 */
package com.ixtafen.easy

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.adjust.sdk.Adjust
import com.applovin.mediation.ads.MaxAdView
import com.google.gson.Gson
import com.ixtafen.easy.imp.SDKEasyActivityImp
import com.ixtafen.easy.imp.SDKEasyApplicationImp
import com.ixtafen.easy.info.CtrlConfig
import com.ixtafen.easy.info.SdkPlatformConfig
import com.ixtafen.lib.ad.info.AdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SDKEasyTest {

    /**
     * Assumes the newest dialog is the ad now on screen and that the dialog has a close button.
     */
    private fun closeShownAd() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(android.R.id.closeButton)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun maxAdsLoadShowAndReport() {
        SDKEasy.init(RuntimeEnvironment.getApplication(), object : SDKEasyApplicationImp {
            override fun onSdkPlatformConfig(): SdkPlatformConfig = SdkPlatformConfig.toMaxSdk().apply {
                // the units of the app's ad config (assets/ixtafen_ad_config.json)
                addAdUnit("banner", "a1b2c3d4e5f60001")
                addAdUnit("interstitial", "a1b2c3d4e5f60002")
                addAdUnit("video", "a1b2c3d4e5f60003")
            }
        })
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val bannerBox = FrameLayout(activity)
        val easy = SDKEasy.getInstance(activity, object : SDKEasyActivityImp {
            // The banner goes into this container; the banner steps check its children.
            override fun onCreateBanner() = bannerBox
        })
        easy.onCreate(activity)
        // Draining the looper lets the loads that onCreate started finish before hasVideo and
        // hasInterstitial are asked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(easy.hasVideo())
        assertTrue(easy.hasInterstitial())

        // rewarded video: shown, then closed with the reward (SDKEasy refuses a video asked for
        // within 800 ms of the one before, which may be another test's)
        Thread.sleep(800)
        val events = mutableListOf<String>()
        assertTrue(easy.showVideo(object : SDKEasy.OnAdListener {
            override fun onAdShow(adInfo: AdInfo) { events.add("show ${adInfo.type}") }
            override fun onAdRewarded(adInfo: AdInfo) { events.add("rewarded") }
            override fun onAdClose(adInfo: AdInfo, rewarded: Boolean) { events.add("close $rewarded") }
        }))
        // While the video is on screen, a second full-screen ad is refused.
        assertFalse(easy.canShowVideo()) // one full-screen ad at a time
        closeShownAd()
        assertEquals(listOf("show video", "rewarded", "close true"), events)
        // The close produced a revenue call whose text names the video unit.
        assertTrue(Adjust.CALLS.any { it.startsWith("trackAdRevenue applovin_max_sdk 0.002 USD") && it.contains("unit=a1b2c3d4e5f60003") })
        assertTrue(easy.hasVideo()) // reloaded after close

        // interstitial: after one has closed, the 60 s cooldown refuses the next unless forced
        var closed = 0
        // A forced show passes the cooldown, and the callback counts closes.
        assertTrue(easy.showInterstitial(true, SDKEasy.OnEmptyCallback { closed++ }))
        closeShownAd()
        assertEquals(1, closed)
        // An unforced show right after a close is refused without running its callback, so closed
        // stays 1 until the next forced show makes it 2.
        assertFalse(easy.showInterstitial(false, SDKEasy.OnEmptyCallback { closed++ }))
        assertTrue(easy.showInterstitial(true, SDKEasy.OnEmptyCallback { closed++ }))
        closeShownAd()
        assertEquals(2, closed)

        // banner goes into the activity's container and comes out again
        assertTrue(easy.showBanner())
        shadowOf(Looper.getMainLooper()).idle()
        // Showing the banner puts a MaxAdView as the container's first child, and hiding it leaves
        // the container empty.
        assertTrue(bannerBox.getChildAt(0) is MaxAdView)
        easy.hideBanner()
        assertEquals(0, bannerBox.childCount)

        // a loaded video that cannot be displayed is reported as a show failure
        val failures = mutableListOf<String>()
        // Overrides only the two failure callbacks and leaves the rest of the listener's methods
        // as they are.
        val failureListener = object : SDKEasy.OnAdListener {
            override fun onAdShowFail(adInfo: AdInfo) { failures.add("show ${adInfo.type}") }
            override fun onAdLoadFail(adInfo: AdInfo) { failures.add("load ${adInfo.type}") }
        }
        easy.addAdListener(failureListener)
        // Again waits out the 800 ms gap between video requests, so the refusal under test is the
        // show failure, not the gap.
        Thread.sleep(800)
        activity.finish()
        easy.showVideo(object : SDKEasy.OnAdListener {})
        easy.removeAdListener(failureListener)
        // One show failure for the video and no load failure are expected.
        assertEquals(listOf("show video"), failures)
        // Called after the listener is removed, so teardown callbacks cannot add to failures.
        easy.onDestroy(activity)
    }

    @Test
    fun aCtrlRuleWithoutVersionBoundsLetsEveryVersionThrough() {
        // Gson builds a rule that has only a country blacklist and no version fields, and check is
        // expected to pass.
        val rule = Gson().fromJson("{\"blackMap\":{\"country\":[\"XX\"]}}", CtrlConfig.Ctrl::class.java)
        assertTrue(rule.check(RuntimeEnvironment.getApplication()))
    }
}
