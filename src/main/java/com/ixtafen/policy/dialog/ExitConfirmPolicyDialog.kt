/*
 * Shows a dialog that cannot be closed by back key or outside touch, asking whether to go back to
 * the privacy policy or exit, with texts chosen by publish area. createDialog first resolves the
 * area from args, or writes the default into args, then stores a click callback, and only then
 * calls initViews, which needs the area to pick strings. Exit calls onDecline on the accept
 * callback; back reopens PrivacyPolicyDialog with the same args and callback. The callback returns
 * true, so the dialog dismisses after either button. The builder copies its callback to a
 * companion field when shown, which create() falls back to and a non-forced dismissal clears.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.AcceptCallback
import com.ixtafen.policy.callback.ClickCallback
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener

class ExitConfirmPolicyDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener, DismissListener {

    companion object {
        var sharedCallback: AcceptCallback? = null

        fun create(context: Context, args: Bundle): Dialog {
            return ExitConfirmPolicyDialogBuilder(context).createDialog(args)
        }
    }

    /**
     * Defaults to the SDK's policyType; createDialog may replace it from args before initViews
     * runs.
     */
    private var publishArea: Int = EwPolicySDK.policyType
    private var clickCallback: ClickCallback? = null

    private fun initViews() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)
        // The value 1 picks the strings without the _gp suffix; any other value picks the _gp set.
        val isChina = publishArea == 1

        findViewById<TextView>(R.id.ew_exit_confirm_title)?.setText(if (isChina) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp)
        findViewById<TextView>(R.id.ew_exit_confirm_desc)?.setText(if (isChina) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp)
        findViewById<TextView>(R.id.ew_policy_back)?.setText(if (isChina) R.string.ew_policy_back else R.string.ew_policy_back_gp)
        findViewById<TextView>(R.id.ew_policy_exit)?.setText(if (isChina) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp)

        findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this::consumeKey)
    }

    // Swallows every key event so the back key cannot close the dialog
    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    override fun onDismissed(forceClose: Boolean) {
        if (!forceClose) {
            sharedCallback = null
        }
    }

    override fun onClick(v: View?) {
        // Dismisses only when the callback returns true; with no callback set, nothing happens and
        // the dialog stays open.
        if (clickCallback?.onClick(v) == true) {
            dismiss()
        }
    }

    class ExitConfirmPolicyDialogBuilder(context: Context) : DialogBuilder(context) {

        override fun getTag() = "ExitConfirmPolicyDialog"

        private var callback: AcceptCallback? = null

        fun setCallback(callback: AcceptCallback?): ExitConfirmPolicyDialogBuilder {
            this.callback = callback
            return this
        }

        override fun onDialogShown() {
            sharedCallback = callback
        }

        override fun createDialog(args: Bundle): ExitConfirmPolicyDialog {
            // The builder's callback comes first, else the shared one left by a shown builder. It
            // is resolved once for this dialog.
            val ca = callback ?: sharedCallback
            val clickListener = object : ClickCallback {
                override fun onClick(view: View?): Boolean {
                    when (view?.id) {
                        R.id.ew_policy_exit -> {
                            ca?.onDecline()
                        }
                        R.id.ew_policy_back -> {
                            PrivacyPolicyDialog.Builder(this@ExitConfirmPolicyDialogBuilder.context)
                                .apply {
                                    ca?.let { finalCallback(it) }
                                }
                                .putArgs(args)
                                .show()
                        }
                    }
                    // Returning true for every view makes onClick dismiss the dialog after either
                    // button.
                    return true
                }
            }
            return ExitConfirmPolicyDialog(context).apply {
                // Writing the default back into args keeps the area fixed for any dialog later
                // built from this bundle, and the same bundle is passed to PrivacyPolicyDialog on
                // back.
                if (args.containsKey("PublishArea")) {
                    publishArea = args.getInt("PublishArea", EwPolicySDK.policyType)
                } else {
                    args.putInt("PublishArea", publishArea)
                }
                this.clickCallback = clickListener
                // Called last because it reads publishArea to choose the texts.
                initViews()
            }
        }
    }
}
