package com.ixtafen.policy.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.AuthCallback
import com.ixtafen.policy.server.AuthServerStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Tests RealNameAuthDialog against a local AuthServerStandIn that knows two registered name and
 * card pairs. Before each test the server starts, its URL goes into the ewpolicy.auth.url system
 * property, and the app's meta-data gets ixtafen_app_id; after each test both are undone. submit()
 * fills in and confirms the dialog. The tests then check the AuthCallback calls, the server's
 * logged requests and EwPolicySDK.isUnderAge.
 */
@RunWith(RobolectricTestRunner::class)
class RealNameAuthDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val server = AuthServerStandIn()
    private val calls = mutableListOf<String>()
    private val auth = object : AuthCallback {
        override fun onSuccess() { calls.add("success") }
        override fun onModeChanged(authMode: EwPolicySDK.AuthMode) { calls.add(authMode.name) }
        override fun onCancel() { calls.add("cancel") }
    }

    @Before
    fun startServer() {
        server.start()
        server.register("110105199003071239", "Li Lei")
        server.register("11010520150601456X", "Han Mei")
        System.setProperty("ewpolicy.auth.url", server.url())
        // This meta-data app id is what the token request must carry as app_secret, as checked
        // below.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("ixtafen_app_id", "app-7") }
    }

    @After
    fun stopServer() {
        server.stop()
        // Clearing the property keeps later tests from reaching a stopped server.
        System.clearProperty("ewpolicy.auth.url")
    }

    private fun submit(name: String, idCard: String): Dialog {
        RealNameAuthDialog.Builder(activity).setAuthListener(auth).show()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.requireViewById<EditText>(R.id.ew_policy_auth_name).setText(name)
        dialog.requireViewById<EditText>(R.id.ew_policy_auth_id_card).setText(idCard)
        dialog.requireViewById<View>(R.id.ew_policy_auth_confirm).performClick()
        // The server is asked on a worker thread; its answer comes back on the main thread.
        val end = System.currentTimeMillis() + 10000
        // The loop polls real time, up to 10 s in 20 ms steps, idling the main looper each round.
        // It stops once the dialog closes or its error view shows, so a failure case leaves the
        // dialog open with the error visible.
        while (System.currentTimeMillis() < end && dialog.isShowing &&
            dialog.requireViewById<View>(R.id.ew_policy_auth_error).visibility != View.VISIBLE) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return dialog
    }

    @Test
    fun aKnownAdultPassesThroughTheServerAndIsNotUnderAge() {
        val dialog = submit("Li Lei", "110105199003071239")

        assertFalse(dialog.isShowing)
        // A match must first report onModeChanged with RealAuth, then onSuccess.
        assertEquals(listOf("RealAuth", "success"), calls)
        assertFalse(EwPolicySDK.isUnderAge(activity))
        // The request log is the assertion message, so a failure shows what was sent.
        assertTrue(server.REQUESTS.toString(), server.REQUESTS.any { it.startsWith("POST /token") && it.contains("\"app_secret\":\"app-7\"") })
        assertTrue(server.REQUESTS.any { it.startsWith("GET /idcard/verify") })
    }

    @Test
    fun aVerifiedMinorIsUnderAge() {
        submit("Han Mei", "11010520150601456X")
        assertEquals(listOf("RealAuth", "success"), calls)
        // The same success path for the other registered card must leave the user under age.
        assertTrue(EwPolicySDK.isUnderAge(activity))
    }

    @Test
    fun aNameTheServerDoesNotMatchIsRefusedOnTheDialog() {
        val dialog = submit("Someone Else", "110105199003071239")
        assertTrue(dialog.isShowing)
        // Here a registered card comes with a different name: the server's mismatch text must show
        // on the dialog and no callback may run.
        assertEquals("name and card number do not match", dialog.requireViewById<TextView>(R.id.ew_policy_auth_error).text.toString())
        assertTrue(calls.isEmpty())
    }

    @Test
    fun aBadCheckDigitIsRefusedBeforeAnyRequest() {
        // Only the last digit differs from a registered card; the empty request log shows the card
        // is rejected on the device before any server call.
        val dialog = submit("Li Lei", "110105199003071238")
        assertTrue(dialog.isShowing)
        assertEquals(View.VISIBLE, dialog.requireViewById<View>(R.id.ew_policy_auth_error).visibility)
        assertTrue(server.REQUESTS.isEmpty())
        assertTrue(calls.isEmpty())
    }
}
