package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.AcceptCallback
import com.ixtafen.common.SafeURLSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Tests the consent dialog built by EwPolicySDK.newPolicyDialogForActivity: accepting, the
 * disagree-then-exit path, plan 1's checkbox and toast tip, and the OnLeft button layout. Each
 * outcome lands in calls through the AcceptCallback. Consent is read back through isPolicyAgreed
 * and the "ew_policy" preferences. latest() and click() idle the main looper so that dialogs the
 * code posts are shown before they are inspected.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyDialogTest {
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val calls = mutableListOf<String>()

    private val callback = object : AcceptCallback() {
        override fun onDecline() {
            calls.add("decline")
        }

        override fun onAccept() {
            calls.add("accept")
        }
    }

    /** Opens the consent dialog the way MainActivity.checkPolicy does. */
    private fun showConsent(plan: Int = 2, args: Bundle? = null): Dialog {
        // The defaults are plan 2, the disagree button at the bottom and ShowDialog as its action;
        // extra options such as CheckBoxVisible go in through putArgs only when given.
        val builder = EwPolicySDK.newPolicyDialogForActivity(activity)
            .planName(plan)
            .disagreeState(EwPolicySDK.DisagreeState.OnBottom)
            .disagreeAction(EwPolicySDK.DisagreeAction.ShowDialog)
            .finalCallback(callback)
        args?.let { builder.putArgs(it) }
        builder.show()
        return latest()
    }

    private fun latest(): Dialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun click(dialog: Dialog, id: Int) {
        dialog.requireViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun acceptRecordsConsentOnceAndCallsOnAccept() {
        // A fresh Robolectric app has no stored consent, so this must start false.
        assertFalse(EwPolicySDK.isPolicyAgreed(activity))
        val dialog = showConsent()
        assertTrue(dialog.isShowing)
        // The links point at this app's policy pages and do not crash without a browser.
        val msg = dialog.requireViewById<TextView>(R.id.ew_policy_private_policy_msg).text as android.text.Spanned
        assertEquals(listOf("ew://com.brain.cat/private", "ew://com.brain.cat/terms"),
            msg.getSpans(0, msg.length, SafeURLSpan::class.java).map { it.url })

        click(dialog, R.id.ew_policy_accept)

        assertEquals(listOf("accept"), calls)
        assertFalse(dialog.isShowing)
        assertTrue(EwPolicySDK.isPolicyAgreed(activity))
        val stored = activity.getSharedPreferences("ew_policy", Context.MODE_PRIVATE).getLong("policy_state", 0)
        // policy_state is read as bits and only bit 0 is checked: accepting must set it, whatever
        // other bits hold.
        assertEquals(1L, stored and 1L)
    }

    @Test
    fun disagreeAsksAgainBackReopensTheConsentAndExitDeclines() {
        val consent = showConsent()
        // Disagree must close the consent before the confirm dialog appears, and that confirm's
        // title must read "Notice".
        click(consent, R.id.ew_policy_disagree)
        assertFalse(consent.isShowing)
        val confirm = latest()
        assertTrue(confirm is ExitConfirmPolicyDialog)
        assertEquals("Notice", confirm.requireViewById<TextView>(R.id.ew_exit_confirm_title).text.toString())

        // Back must reopen a PrivacyPolicyDialog and report nothing to the callback.
        click(confirm, R.id.ew_policy_back)
        val again = latest()
        assertTrue(again is PrivacyPolicyDialog && again.isShowing)
        assertTrue(calls.isEmpty())

        click(again, R.id.ew_policy_disagree)
        // Exit from the second confirm must report onDecline exactly once, and consent must stay
        // unrecorded.
        click(latest(), R.id.ew_policy_exit)
        assertEquals(listOf("decline"), calls)
        assertFalse(EwPolicySDK.isPolicyAgreed(activity))
    }

    @Test
    fun inPlanOneAnUntickedBoxBlocksAccept() {
        val dialog = showConsent(plan = 1, args = Bundle().apply { putBoolean("CheckBoxVisible", true) })
        val check = dialog.requireViewById<View>(R.id.ew_policy_check)
        assertEquals(View.VISIBLE, check.visibility)
        // The test expects this first click to leave the box unticked, so accept must then keep
        // the dialog open and call nothing.
        check.performClick()

        click(dialog, R.id.ew_policy_accept)
        assertTrue(dialog.isShowing)
        assertTrue(calls.isEmpty())

        // Ticking the box again lets the same accept button go through.
        check.performClick()
        click(dialog, R.id.ew_policy_accept)
        assertEquals(listOf("accept"), calls)
    }

    @Test
    fun inPlanOneShowToastDeclinesOnTheTapAfterTheTip() {
        EwPolicySDK.newPolicyDialogForActivity(activity)
            .planName(1)
            .disagreeAction(EwPolicySDK.DisagreeAction.ShowToast)
            .finalCallback(callback)
            .show()
        val dialog = latest()
        click(dialog, R.id.ew_policy_disagree)
        // With ShowToast, the first disagree tap only shows the tip toast; the dialog stays open
        // and no callback runs.
        assertEquals("再次点击将退出游戏", (org.robolectric.shadows.ShadowToast.getLatestToast().view as TextView).text.toString())
        assertTrue(dialog.isShowing && calls.isEmpty())

        // Real time passes between the two taps, because idling the looper alone does not move the
        // wall clock.
        Thread.sleep(500)
        click(dialog, R.id.ew_policy_disagree)
        assertEquals(listOf("decline"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disagreeOnLeftSitsBesideAcceptAtAThirdOfTheRow() {
        EwPolicySDK.newPolicyDialogForActivity(activity)
            .disagreeState(EwPolicySDK.DisagreeState.OnLeft)
            .finalCallback(callback)
            .show()
        val dialog = latest()
        val accept = dialog.requireViewById<View>(R.id.ew_policy_accept)
        val disagree = dialog.requireViewById<View>(R.id.ew_policy_disagree)
        val row = accept.parent as View
        // The row is measured at an exact 912 px width with free height and then laid out, so the
        // widths do not depend on the dialog window's own size.
        row.measure(View.MeasureSpec.makeMeasureSpec(912, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        row.layout(0, 0, row.measuredWidth, row.measuredHeight)
        assertEquals(accept.top, disagree.top)
        assertTrue(disagree.right <= accept.left)
        // Accept must be twice as wide as disagree, within 0.05; a 2:1 split of 912 px would be
        // 608 and 304.
        assertEquals(2.0, accept.width.toDouble() / disagree.width, 0.05)
    }
}
