/*
 * Shows a modal telling the user the network is unavailable, and logs an analytics event when it
 * opens and when the settings button is tapped. The nested Builder creates the dialog, giving it
 * the builder's own listeners or, when those are unset, the ones saved in companion fields by the
 * last shown builder. Show and dismiss events go through companion helpers that forward them to
 * the dialog's listeners and set the shared isShowing flag.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.ConfirmCallback
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener
import com.ixtafen.policy.util.PolicyHttpUtil

/**
 * The constructor is private, so instances come only from Builder.createDialog or the companion
 * create.
 */
class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener, DismissListener {
    private var actionListener: ConfirmCallback? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    private var showListener: DialogInterface.OnShowListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_network_error)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)
        setOnShowListener { di -> handleShow(this, di) }
        setOnDismissListener { di -> handleDismiss(this, di) }
    }

    /**
     * When hasDismissAll is false, this notifies the dismiss listener and clears the global
     * fallbacks, so a dialog built later without its own listeners gets none.
     */
    override fun onDismissed(hasDismissAll: Boolean) {
        if (!hasDismissAll) {
            dismissListener?.onDismiss(this)
            globalActionListener = null
            globalDismissListener = null
        }
    }

    /**
     * Tapping either button dismisses the dialog. The first button reports onPositive. The
     * settings button opens the system settings screen and then reports onNegative. A click with
     * any other id only dismisses.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_i_know -> actionListener?.onPositive()
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.getEventPlatform().logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
                actionListener?.onNegative()
            }
        }
        dismiss()
    }

    override fun show() {
        EwEventSDK.getEventPlatform().logEvent(context ,"popup_window", mapOf("popup_id" to "networkError"))
        super.show()
    }

    class Builder(context: Context) : DialogBuilder(context) {
        private var showListener: DialogInterface.OnShowListener? = null
        private var dismissListener: DialogInterface.OnDismissListener? = null
        private var actionListener: ConfirmCallback? = null

        override fun getTag(): String {
            return "NetworkErrorDialog"
        }

        override fun createDialog(savedInstanceState: Bundle): Dialog {
            val errorDialog = NetworkErrorDialog(context)
            // Each listener falls back to the global one saved by onDialogShown. This matters when
            // create builds the dialog from a fresh Builder that has no listeners set.
            errorDialog.actionListener = actionListener ?: globalActionListener
            errorDialog.dismissListener = dismissListener ?: globalDismissListener
            errorDialog.showListener = showListener
            return errorDialog
        }

        fun setActionListener(listener: ConfirmCallback) = apply { actionListener = listener }

        /**
         * Saves this builder's listeners as global fallbacks. The show listener receives null
         * because no dialog instance is available here.
         */
        override fun onDialogShown() {
            globalActionListener = actionListener
            globalDismissListener = dismissListener
            showListener?.onShow(null)
        }

        /**
         * Returns true when a network connection is available. Otherwise it shows the dialog and
         * returns false, so callers can skip the network work.
         */
        fun isNetworkReady(): Boolean {
            val connect = PolicyHttpUtil.isNetworkAvailable(context)
            if (!connect) {
                show()
            }
            return connect
        }
    }

    companion object {
        private var isShowing = false
        private var globalActionListener: ConfirmCallback? = null
        var autoDismiss = false
        private var globalDismissListener: DialogInterface.OnDismissListener? = null

        fun create(context: Context, bundle: Bundle): Dialog {
            return Builder(context).createDialog(bundle)
        }

        private fun handleDismiss(dialog: NetworkErrorDialog, thiz: DialogInterface) {
            dialog.dismissListener?.onDismiss(thiz)
            isShowing = false
        }

        private fun handleShow(dialog: NetworkErrorDialog, thiz: DialogInterface) {
            dialog.showListener?.onShow(thiz)
            isShowing = true
        }
    }
}
