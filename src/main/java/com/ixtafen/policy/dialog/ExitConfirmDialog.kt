/*
 * Shows a confirmation dialog that neither the back key nor an outside touch can close, with one
 * button to continue verification and one to exit. The builder bundles the confirm callback and
 * args into a click listener, and the dialog calls it for either button before dismissing itself.
 * Continue opens RealNameAuthDialog; exit may mark the user as unauthenticated and then cancels
 * the confirm callback. When shown, the builder copies its callbacks into companion fields, and
 * create() uses an empty builder, so it falls back to those shared values.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.AuthCallback
import com.ixtafen.policy.callback.StateChecker
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener

class ExitConfirmDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener, DismissListener {

    companion object {
        /**
         * Filled from the builder when the dialog is shown and used as the fallback skip provider
         * on continue; a non-forced dismissal clears it.
         */
        var sharedAuthCallback: StateChecker? = null
        var sharedConfirmCallback: AuthCallback? = null

        fun create(context: Context, args: Bundle): Dialog {
            return ExitConfirmDialogBuilder(context).createDialog(args)
        }
    }

    /**
     * Assigned by createDialog and run for every click on either button.
     */
    private var continueListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this::consumeKey)
    }

    // Swallows every key event so the back key cannot close the dialog
    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    /**
     * A non-forced dismissal drops both shared callbacks; a forced close keeps them, so a dialog
     * built later through create() can still find them.
     */
    override fun onDismissed(forceClose: Boolean) {
        if (!forceClose) {
            sharedConfirmCallback = null
            sharedAuthCallback = null
        }
    }

    override fun onClick(v: View?) {
        // The handler runs first, so the next dialog or callback fires before this one is
        // dismissed.
        continueListener?.onClick(v)
        dismiss()
    }

    class ExitConfirmDialogBuilder(context: Context) : DialogBuilder(context) {

        override fun getTag() = "ExitConfirmDialog"

        private var confirmCallback: AuthCallback? = null
        private var authCallback: StateChecker? = null

        fun setConfirmCallback(confirmCallback: AuthCallback): ExitConfirmDialogBuilder {
            this.confirmCallback = confirmCallback
            return this
        }

        fun setAuthCallback(authCallback: StateChecker): ExitConfirmDialogBuilder {
            this.authCallback = authCallback
            return this
        }

        /**
         * authCallback here is the confirm callback passed in by createDialog, not the builder's
         * StateChecker field, which is read through builder instead.
         */
        private fun onButtonClick(
            builder: ExitConfirmDialogBuilder,
            authCallback: AuthCallback?,
            args: Bundle,
            v: View?
        ) {
            when (v?.id) {
                R.id.ew_policy_continue -> {
                    RealNameAuthDialog.Builder(builder.context)
                        .apply {
                            authCallback?.let { setAuthListener(it) }
                            (builder.authCallback ?: sharedAuthCallback)?.let {
                                setSkipProvider(
                                    it
                                )
                            }
                        }
                        .putArgs(args)
                        .show()
                }
                R.id.ew_policy_exit -> {
                    // When args hold CloseAuthMode true, the auth_mode user property is left
                    // unchanged.
                    if (!args.getBoolean("CloseAuthMode", false)) {
                        EwEventSDK.getEventPlatform().setUserProperty(builder.context, "auth_mode", EwPolicySDK.AuthMode.UnAuth.name)
                    }
                    // Choosing exit reports the verification as cancelled to the confirm callback.
                    authCallback?.onCancel()
                }
            }
        }

        override fun onDialogShown() {
            sharedConfirmCallback = confirmCallback
            sharedAuthCallback = authCallback
        }

        override fun createDialog(args: Bundle): ExitConfirmDialog {
            // Resolved once here, so the listener keeps this callback even if the shared field is
            // cleared later.
            val confirmCallback = confirmCallback ?: sharedConfirmCallback
            val continueListener = View.OnClickListener { onButtonClick(this, confirmCallback, args, it) }
            return ExitConfirmDialog(context).apply {
                this.continueListener = continueListener
            }
        }
    }
}
