/*
 * Checks that EwEventSDK fans events and user properties out to Firebase Analytics, Umeng and
 * YFDataAgent. Each of these records its calls in a CALLS list, and clear() empties the lists
 * before every test. The user property store and the config listener are checked alongside the
 * platform calls.
 */
package com.ixtafen.event

import android.os.Bundle
import app.tracking.UserPropertyAgent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.remote_config.callback.ConfigListener
import com.umeng.analytics.MobclickAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EwEventSDKTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun clear() {
        FirebaseAnalytics.CALLS.clear()
        MobclickAgent.CALLS.clear()
        YFDataAgent.CALLS.clear()
    }

    @Test
    fun logEventReachesEveryPlatformWithDefaultsMergedUnderTheCallersParams() {
        val heard = ArrayList<String>()
        // Hears each logged event with its final merged params, or null when there are none.
        EwEventSDK.configListener = object : ConfigListener {
            override fun onChanged(key: String, values: Map<String, Any?>?) {
                heard += "$key $values"
            }
        }
        // The default a=1 is merged under the caller's a=2, so the caller wins and level_end
        // carries a=2 and b=x.
        EwEventSDK.addDefaultEventParameter(context, "a", 1)
        EwEventSDK.logEvent(context, "level_end", mapOf("a" to 2, "b" to "x"))
        // With the default removed, quit has no params. The listener gets null, Umeng gets a plain
        // onEvent, and YFDataAgent gets an empty map.
        EwEventSDK.removeDefaultEventParameter(context, "a")
        EwEventSDK.logEvent(context, "quit")
        EwEventSDK.configListener = null

        assertEquals(listOf("level_end {a=2, b=x}", "quit null"), heard)

        assertTrue(FirebaseAnalytics.CALLS.contains("logEvent level_end {a=2, b=x}"))
        assertEquals(listOf("onEventObject level_end {a=2, b=x}", "onEvent quit"), MobclickAgent.CALLS)
        assertEquals(listOf("trackEvents level_end {a=2, b=x}", "trackEvents quit {}"), YFDataAgent.CALLS)
    }

    @Test
    fun aPlatformCallReachesThatPlatformOnly() {
        // getEventPlatform reaches only Umeng here, and firebasePlatform only Firebase;
        // YFDataAgent records nothing.
        EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "privacy"))
        EwEventSDK.firebasePlatform.logEvent(context, "tap", Bundle().apply { putInt("n", 3) })

        assertEquals(listOf("onEventObject popup_window {popup_id=privacy}"), MobclickAgent.CALLS)
        assertEquals(listOf("logEvent tap {n=3}"), FirebaseAnalytics.CALLS)
        assertTrue(YFDataAgent.CALLS.isEmpty())
        // Once the call is over, a plain logEvent reaches every platform again.
        EwEventSDK.logEvent(context, "plain")
        // Umeng gets a plain onEvent and YFDataAgent an empty map, as with quit above.
        assertEquals("onEvent plain", MobclickAgent.CALLS.last())
        assertEquals("trackEvents plain {}", YFDataAgent.CALLS.last())
    }

    @Test
    fun userPropertyGoesToThePlatformsAndTheUserPropertyStore() {
        EwEventSDK.setUserProperty(context, "auth_mode", "UnAuth")
        // The int 7 reaches Firebase and YFDataAgent as text.
        EwEventSDK.setUserProperty(context, "level", 7)

        assertEquals(listOf("setUserProperty auth_mode=UnAuth", "setUserProperty level=7"), FirebaseAnalytics.CALLS)
        assertEquals(listOf("trackUserSet {auth_mode=UnAuth}", "trackUserSet {level=7}"), YFDataAgent.CALLS)
        assertEquals("UnAuth", UserPropertyAgent.getString("auth_mode"))
        // The property store keeps the int type, while getConfigValue gives the same property back
        // as the string 7.
        assertEquals(7, UserPropertyAgent.getInt("level"))
        assertEquals("7", EwEventSDK.getConfigValue("level"))
    }
}
