/*
 * Runs real-name verification in a dialog that neither Back nor a touch outside can dismiss.
 * confirm checks the input locally. It then syncs the server time, fetches an access token and
 * posts the ID check on a background thread, and reports back through authCallback on the main
 * thread. Builder makes the dialog from a Bundle of args so that it can be rebuilt. Listeners
 * given to a Builder are kept in companion fields once the dialog is shown, and a rebuilt dialog
 * without its own listeners uses them. saveDialogState writes the typed name and ID number under
 * the keys that initViews reads back.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.AuthCallback
import com.ixtafen.policy.callback.RealNameAuthCallback
import com.ixtafen.policy.callback.StateChecker
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener
import com.ixtafen.policy.util.DebugSettings
import com.ixtafen.policy.util.IdCardValidator
import com.ixtafen.policy.util.PolicyApiClient
import com.ixtafen.policy.util.PolicyHolder
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyPrefsStore

/**
 * Real-name verification: name and ID card number in, checked locally by IdCardValidator, then by
 * the verification server. Closing it opens ExitConfirmDialog, whose continue comes back here.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), DismissListener {

    /**
     * Carries the error code and the text shown under the fields; -1 marks a local failure or a
     * missing server result.
     */
    class AuthFailedMsg(val code: Int, val msg: String)

    private var authListener: AuthCallback? = null
    private var skipProvider: StateChecker? = null
    /**
     * Replaced by createDialog before initViews runs; its AuthName and AuthIdCard entries restore
     * the typed text.
     */
    private var args = Bundle()
    /**
     * Computed getters rather than stored fields: each read calls findViewById, so they are null
     * until setContentView runs.
     */
    private val nameView: EditText? get() = findViewById(R.id.ew_policy_auth_name)
    private val idCardView: EditText? get() = findViewById(R.id.ew_policy_auth_id_card)

    /**
     * The steps of one verification report here, on the main thread.
     */
    private val authCallback = object : RealNameAuthCallback {
        override fun onConfirm() {
            findViewById<TextView>(R.id.ew_policy_auth_error)?.visibility = View.GONE
            // Disabling confirm keeps a second tap from starting another request while one is
            // running.
            findViewById<View>(R.id.ew_policy_auth_confirm)?.isEnabled = false
        }

        override fun onAuthResult(mode: EwPolicySDK.AuthMode, time: Long, isAdult: Boolean) {
            PolicyHolder.setAuthMode(mode)
            EwEventSDK.getEventPlatform().setUserProperty(context, "auth_mode", mode.name)
            // Listeners hear of the mode change before they hear of success.
            authListener?.onModeChanged(mode)
            authListener?.onSuccess()
            dismiss()
        }

        override fun onAuthFailed(msg: AuthFailedMsg) {
            // Re-enables confirm so the user can retry after correcting the input.
            findViewById<View>(R.id.ew_policy_auth_confirm)?.isEnabled = true
            findViewById<TextView>(R.id.ew_policy_auth_error)?.apply {
                text = msg.msg
                visibility = View.VISIBLE
            }
        }
    }

    private fun initViews() {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        setCanceledOnTouchOutside(false)
        // Every key event is consumed, Back included, so only the close button or a result
        // dismisses the dialog.
        setOnKeyListener { _, _, _ -> true }
        nameView?.setText(args.getString("AuthName", ""))
        idCardView?.setText(args.getString("AuthIdCard", ""))
        findViewById<View>(R.id.ew_policy_auth_confirm)?.setOnClickListener { confirm() }
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener {
            // Passes this dialog's listeners and args on to the exit dialog, then dismisses this
            // one.
            ExitConfirmDialog.ExitConfirmDialogBuilder(context)
                .apply {
                    authListener?.let { setConfirmCallback(it) }
                    skipProvider?.let { setAuthCallback(it) }
                }
                .putArgs(args)
                .show()
            dismiss()
        }
    }

    private fun confirm() {
        // Both fields are trimmed, and a missing view reads as an empty string.
        val name = nameView?.text?.toString()?.trim().orEmpty()
        val idCardNo = idCardView?.text?.toString()?.trim().orEmpty()
        // The debug switch, or a skip provider that reports no restriction, lets the user through
        // without verification.
        if (DebugSettings.skipAuth || skipProvider?.isRestricted() == false) {
            // Here the adult flag comes from EwPolicySDK.isUnderAge, not from the typed ID.
            authCallback.onAuthResult(EwPolicySDK.AuthMode.SkippedAuth, EwPolicySDK.getCurrentTime(), !EwPolicySDK.isUnderAge(context))
            return
        }
        val birthday = IdCardValidator.getBirthdayMillis(idCardNo)
        // Every local check must pass before the network is used; an empty name fails with code -1
        // even when the ID number is well formed.
        if (name.isEmpty() || birthday == null || !IdCardValidator.isBirthDateValid(idCardNo) || !IdCardValidator.hasValidChecksum(idCardNo)) {
            authCallback.onAuthFailed(AuthFailedMsg(-1, context.getString(R.string.ew_policy_auth_invalid)))
            return
        }
        // Returns without a message when the network is not ready; confirm stays enabled because
        // onConfirm has not run yet.
        if (!NetworkErrorDialog.Builder(context).isNetworkReady()) return
        authCallback.onConfirm()
        val appContext = context.applicationContext
        val main = Handler(Looper.getMainLooper())
        Thread {
            // The server's Date header also sets the server clock that getCurrentTime reads.
            PolicyHttpUtil.syncServerTime(PolicyApiClient.baseUrl, 1, appContext)
            // A missing app id is sent as an empty string; a null token skips verifyIdCard and
            // leaves result null.
            val token = PolicyApiClient.fetchAccessToken(PolicyApiClient.readAppId(appContext) ?: "")
            val result = token?.let { PolicyApiClient.verifyIdCard(PolicyApiClient.baseUrl + "/idcard/verify", idCardNo, name, it) }
            main.post {
                // Only a result with code 0 counts as verified; a missing code reads as -1 and
                // fails.
                if (result != null && result.optInt("code", -1) == 0) {
                    // The birthday is saved only after the server reports success, and isMinor on
                    // that birthday sets the adult flag.
                    PolicyPrefsStore.putLong(appContext, "user_birthday", birthday)
                    authCallback.onAuthResult(EwPolicySDK.AuthMode.RealAuth, EwPolicySDK.getCurrentTime(), !IdCardValidator.isMinor(birthday))
                } else {
                    // Falls back to code -1 and the generic failure text when there is no result
                    // or its message is empty.
                    authCallback.onAuthFailed(AuthFailedMsg(result?.optInt("code", -1) ?: -1,
                        result?.optString("message").takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.ew_policy_auth_failed)))
                }
            }
        }.start()
    }

    override fun onDismissed(stateSaved: Boolean) {
        // The shared listeners are cleared unless state is being saved, so a dialog rebuilt from
        // saved state can still pick them up.
        if (!stateSaved) {
            sharedAuthListener = null
            sharedSkipProvider = null
        }
    }

    class Builder(context: Context) : DialogBuilder(context) {
        private var authListener: AuthCallback? = null
        private var skipProvider: StateChecker? = null

        fun setAuthListener(listener: AuthCallback) = apply { authListener = listener }

        fun setSkipProvider(provider: StateChecker) = apply { skipProvider = provider }

        override fun getTag() = "RealNameAuthDialog"

        override fun onDialogShown() {
            // Copies this builder's listeners into the companion, where a later createDialog that
            // has none of its own looks for them.
            sharedAuthListener = authListener
            sharedSkipProvider = skipProvider
        }

        override fun createDialog(args: Bundle): Dialog {
            return RealNameAuthDialog(context).apply {
                // A builder made by create has no listeners, so a dialog rebuilt from saved args
                // falls back to the shared ones.
                authListener = this@Builder.authListener ?: sharedAuthListener
                skipProvider = this@Builder.skipProvider ?: sharedSkipProvider
                this.args = args
                initViews()
            }
        }
    }

    companion object {
        var sharedAuthListener: AuthCallback? = null
        var sharedSkipProvider: StateChecker? = null

        /**
         * Rebuilds the dialog from args alone; its listeners come from the companion fields.
         */
        fun create(context: Context, args: Bundle): Dialog {
            return Builder(context).createDialog(args)
        }

        fun saveDialogState(dialog: Dialog, outState: Bundle) {
            // Other dialog types are left alone. A missing view stores null, and getString with a
            // default then gives the empty string.
            if (dialog is RealNameAuthDialog) {
                outState.putString("AuthName", dialog.nameView?.text?.toString())
                outState.putString("AuthIdCard", dialog.idCardView?.text?.toString())
            }
        }
    }
}
