/*
 * Drives the privacy-policy dialog under Robolectric. A recording listener shows that cancel and
 * back only report to the listener while the dialog stays up. Accept both reports and closes the
 * dialog.
 */
package com.ixtafen.common

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrivatePolicyDialogTest {
    /**
     * setup() takes the activity through create, start and resume, so it can host a showing
     * dialog.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val calls = mutableListOf<String>()
    private val listener = object : PrivatePolicyDialog.PolicyListener() {
        override fun onAccept() { calls.add("accept") }
        override fun onCancel() { calls.add("cancel") }
        override fun onBackPressed() { calls.add("back") }
    }

    @Test
    fun cancelAndBackOnlyTellTheListenerAndAcceptCloses() {
        val shown = PrivatePolicyDialog.showPolicyDialog(activity, listener, true)
        val dialog = shown.first
        val view = shown.second
        assertTrue(dialog.isShowing)

        view.requireViewById<View>(R.id.ewc_pp_cancel).performClick()
        // Back is sent as a down and up pair, the way a real key press arrives.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(dialog.isShowing)

        view.requireViewById<View>(R.id.ewc_pp_accept).performClick()
        assertFalse(dialog.isShowing)
        // The order shows that each control reported exactly once, in the order it was used.
        assertEquals(listOf("cancel", "back", "accept"), calls)
    }
}
