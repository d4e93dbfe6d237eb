/*
 * Shows a health tip dialog that neither the back key nor an outside touch can close. It logs a
 * popup_window event each time it is shown, and either button runs the action callback and then
 * dismisses. A companion flag records whether a dialog is showing: it is set on show and by the
 * show listener, and cleared on click, by the Android dismiss listener and on a non-forced
 * onDismissed. The builder copies its callback to a companion field when shown, and create() falls
 * back to it.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.ActionCallback
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener

class HealthTipsDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener, DismissListener {

    companion object {

        var sharedCallback: ActionCallback? = null

        /**
         * Shared by all instances, so it reflects the latest show or dismissal of any of them.
         */
        private var shown: Boolean = false

        fun create(context: Context, args: Bundle): Dialog {
            return HealthTipsDialogBuilder(context).createDialog(args)
        }
    }

    private var callback: ActionCallback? = null

    // Swallows every key event so the back key cannot close the dialog
    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    private fun onShown(dialog: DialogInterface) {
        shown = true
    }

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this::consumeKey)
        setOnShowListener(this::onShown)
        // Binds the private DialogInterface overload, not the DismissListener override, so every
        // Android dismissal clears shown.
        setOnDismissListener(this::onDismissed)
    }

    private fun onDismissed(dialog: DialogInterface) {
        shown = false
    }

    override fun onDismissed(forceClose: Boolean) {
        if (!forceClose) {
            sharedCallback = null
            shown = false
        }
    }

    override fun onClick(v: View?) {
        // The callback runs before dismissal, while the dialog is still showing.
        callback?.onAction()
        shown = false
        dismiss()
    }

    override fun show() {
        shown = true
        EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "non_gametime"))
        super.show()
    }

    class HealthTipsDialogBuilder(context: Context) : DialogBuilder(context) {

        override fun getTag() = "HealthTipsDialog"

        private var callback: ActionCallback? = null

        fun setCallback(callback: ActionCallback) = apply { this.callback = callback }

        override fun onDialogShown() {
            sharedCallback = callback
        }

        override fun createDialog(args: Bundle): Dialog {
            return HealthTipsDialog(context).apply {
                // Resolved at creation; a builder with no callback, as used by create(), takes the
                // shared one.
                this.callback = this@HealthTipsDialogBuilder.callback ?: sharedCallback
            }
        }
    }
}
