/*
 * Tests EwPolicySDK's age rule, its evening notices for minors and its policy HTML. Age is set by
 * writing a birthday in milliseconds to the "ew_policy" preferences. The SDK clock is set by
 * syncing against AuthServerStandIn, whose Date header supplies the time. Notices reach a
 * ResultCallback registered on EwPolicySDK.listeners and fire as the main looper's virtual time is
 * advanced.
 */
package com.ixtafen.policy

import android.content.Context
import android.os.Looper
import com.ixtafen.policy.callback.ResultCallback
import com.ixtafen.policy.server.AuthServerStandIn
import com.ixtafen.policy.util.PolicyHttpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EwPolicySDKTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The birthday comes from the device calendar: now minus years, then shifted by plusDays, so
     * plusDays = 1 gives someone whose 18th birthday is tomorrow. commit() writes synchronously,
     * so the SDK reads the new value at once.
     */
    private fun bornYearsAgo(years: Int, plusDays: Int = 0) {
        val birthday = Calendar.getInstance().apply {
            add(Calendar.YEAR, -years)
            add(Calendar.DAY_OF_MONTH, plusDays)
        }.timeInMillis
        context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit().putLong("user_birthday", birthday).commit()
    }

    /** Sets the server clock through the server's Date header. */
    private fun serverTimeIs(time: ZonedDateTime) {
        // The server runs only for the sync; syncServerTime must report success, and the finally
        // block stops the server even when that assertion fails.
        val server = AuthServerStandIn().start()
        try {
            server.setClock(time.toInstant().toEpochMilli())
            assertTrue(PolicyHttpUtil.syncServerTime(server.url(), 1, context))
        } finally {
            server.stop()
        }
    }

    @Test
    fun underAgeEndsOnTheEighteenthBirthday() {
        // Born 18 years ago plus one day means the birthday is not reached yet, so the user is
        // still under age; minus one day means the user turned 18 yesterday.
        bornYearsAgo(18, plusDays = 1)
        assertTrue(EwPolicySDK.isUnderAge(context))
        bornYearsAgo(18, plusDays = -1)
        assertFalse(EwPolicySDK.isUnderAge(context))
        // With no stored birthday at all, the SDK must not treat the user as under age.
        context.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).edit().clear().commit()
        assertFalse(EwPolicySDK.isUnderAge(context))
    }

    @Test
    fun aMinorOnAWeekendEveningIsToldAtEightAndAtNine() {
        val saturday = ZonedDateTime.of(2026, 12, 19, 18, 30, 0, 0, ZoneOffset.ofHours(8))
        serverTimeIs(saturday)
        // The SDK's current time must land within 2000 ms of the server clock just set.
        assertEquals(saturday.toInstant().toEpochMilli().toDouble(), EwPolicySDK.getCurrentTime().toDouble(), 2000.0)

        val results = mutableListOf<Boolean>()
        val listener = object : ResultCallback {
            override fun onResult(result: Boolean) { results.add(result) }
        }
        EwPolicySDK.listeners.addListener(listener)
        try {
            bornYearsAgo(12)
            EwPolicySDK.schedulePolicyNotify(context)
            // From 18:30, 89 minutes reach 19:59 with no notice yet; two more minutes pass 20:00
            // and must bring exactly one true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(89))
            assertTrue(results.isEmpty())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
            assertEquals(listOf(true), results)

            // Rescheduled at about 20:01, the next notice, false, must arrive within 60 minutes,
            // by the nine o'clock mark.
            EwPolicySDK.schedulePolicyNotify(context)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60))
            assertEquals(listOf(true, false), results)

            // Adults, and minors on a weekday, get nothing.
            bornYearsAgo(30)
            // Resetting the clock puts the adult back at the Saturday 18:30 start. The minor's
            // clock is then set four days earlier, a weekday, and four hours of idling must add no
            // result.
            serverTimeIs(saturday)
            EwPolicySDK.schedulePolicyNotify(context)
            bornYearsAgo(12)
            serverTimeIs(saturday.minusDays(4))
            EwPolicySDK.schedulePolicyNotify(context)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4))
            assertEquals(listOf(true, false), results)
        } finally {
            // Removing the listener in finally stops it from collecting results in other tests
            // that share EwPolicySDK.listeners.
            EwPolicySDK.listeners.removeListener(listener)
        }
    }

    @Test
    fun policyHtmlIsBuiltForTheAccountAndRegion() {
        // Account GP_IXTAFEN with document type 2 builds the Terms of Service page; the checks
        // also require the colour style and no literal "[ixtafen]" left in the output.
        val terms = EwPolicySDK.newPolicyHtmlBuilder(context)
            .setPolicyAccount(EwPolicySDK.PolicyAccount.GP_IXTAFEN)
            .setDocumentType(2)
            .build()
        assertTrue(terms.contains("<h1>Terms of Service</h1>"))
        assertTrue(terms.contains("Blue Harbor") && terms.contains("color:#3d3d3d") && !terms.contains("[ixtafen]"))

        // With true as setAccount's third argument, the builder yields the Chinese-language
        // policy, which must contain the contact given here.
        val cnPolicy = EwPolicySDK.newPolicyHtmlBuilder(context)
            .setAccount("Studio", "help@studio.test", true)
            .build()
        assertTrue(cnPolicy.contains("隐私政策") && cnPolicy.contains("help@studio.test"))

        // A builder with no account set must fail with EwPolicyException instead of building a
        // page.
        assertEquals("EwPolicyException", runCatching { EwPolicySDK.newPolicyHtmlBuilder(context).build() }
            .exceptionOrNull()?.javaClass?.simpleName)

        // EwPolicyWebView takes the account and content type as XML attributes. With policyAccount
        // 3 and ewContentType 1 it must load the Privacy Policy page through loadDataWithBaseURL
        // within 250 ms of main-looper time.
        val attrs = org.robolectric.Robolectric.buildAttributeSet()
            .addAttribute(R.attr.policyAccount, "3")
            .addAttribute(R.attr.ewContentType, "1")
            .build()
        val activity = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val webView = EwPolicyWebView(activity, attrs)
        activity.setContentView(webView)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        val loaded = (shadowOf(webView) as ShadowWebView).lastLoadDataWithBaseURL
        assertTrue(loaded.data.contains("<h1>Privacy Policy</h1>") && loaded.data.contains("Blue Harbor"))
    }
}
