/*
 * Drives the policy dialogs through clicks on their views and records each callback as a string in
 * calls, which starts empty in each test. latest() idles the main looper so that posted show()
 * calls run before the newest dialog is read. click() idles afterwards so that follow-up dialogs
 * and dismissals are in place for the next check.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.lib.ad.policy.PolicyInitializer
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.ActionCallback
import com.ixtafen.policy.callback.AuthCallback
import com.ixtafen.policy.callback.ConfirmCallback
import app.tracking.UserPropertyAgent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PolicyDialogsTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private fun latest(): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun click(dialog: Dialog, id: Int) {
        dialog.requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun networkErrorFromAnAdShowFailureOffersTheSettings() {
        // The test expects initPolicy to show a NetworkErrorDialog at once; its settings button
        // must open the system settings screen and dismiss the dialog.
        PolicyInitializer.initPolicy(activity)
        val dialog = latest()
        assertTrue(dialog is NetworkErrorDialog && dialog.isShowing)

        click(dialog, R.id.ew_policy_goto_setting)
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertFalse(dialog.isShowing)

        EwPolicySDK.newDisagreeDialog(activity).setActionListener(object : ConfirmCallback {
            override fun onPositive() { calls.add("positive") }
            override fun onNegative() { calls.add("negative") }
        }).show()
        click(latest(), R.id.ew_policy_i_know)
        assertEquals(listOf("positive"), calls)
    }

    @Test
    fun healthTipsTellTheirCallbackAndClose() {
        HealthTipsDialog.HealthTipsDialogBuilder(activity).setCallback(object : ActionCallback {
            override fun onAction() { calls.add("action") }
        }).show()
        val dialog = latest()
        // One tap on the button must both call onAction and dismiss the dialog.
        click(dialog, R.id.ew_policy_i_know)
        assertEquals(listOf("action"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun schoolAgeShowsTheAgeAndReportsItsClose() {
        // Age 12 is passed through putArgs under the key "Age" and must appear in the message; the
        // close button dismisses the dialog, which reaches the OnDismissListener.
        SchoolAgeDialog.SchoolAgeDialogBuilder(activity)
            .setDismissListener(DialogInterface.OnDismissListener { calls.add("dismissed") })
            .putArgs(Bundle().apply { putInt("Age", 12) })
            .show()
        val dialog = latest()
        assertTrue(dialog.requireViewById<TextView>(R.id.ew_policy_school_age_msg).text.contains("12"))
        click(dialog, R.id.ew_policy_close)
        assertEquals(listOf("dismissed"), calls)
    }

    @Test
    fun leavingRealNameAuthRecordsUnAuthAndContinueReturnsToIt() {
        val auth = object : AuthCallback {
            override fun onSuccess() { calls.add("success") }
            override fun onModeChanged(authMode: EwPolicySDK.AuthMode) { calls.add(authMode.name) }
            override fun onCancel() { calls.add("cancel") }
        }
        RealNameAuthDialog.Builder(activity).setAuthListener(auth).show()
        // Closing the auth dialog first asks again through ExitConfirmDialog; Continue must reopen
        // a RealNameAuthDialog without any AuthCallback call.
        click(latest(), R.id.ew_policy_close)
        val confirm = latest()
        assertTrue(confirm is ExitConfirmDialog)

        click(confirm, R.id.ew_policy_continue)
        val back = latest()
        assertTrue(back is RealNameAuthDialog && back.isShowing)
        assertTrue(calls.isEmpty())

        // Only the second path, close and then Exit, calls onCancel, with no onModeChanged or
        // onSuccess, and records "UnAuth" as the auth_mode user property.
        click(back, R.id.ew_policy_close)
        click(latest(), R.id.ew_policy_exit)
        assertEquals(listOf("cancel"), calls)
        assertEquals("UnAuth", UserPropertyAgent.getString("auth_mode"))
    }
}
