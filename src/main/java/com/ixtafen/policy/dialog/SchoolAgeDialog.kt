/*
 * Shows a notice about school age that neither the back key nor an outside touch can close. Its
 * message formats the age into a string resource and renders it as HTML with clickable links, and
 * each show logs a popup_window event. createDialog sets the age from args, or writes the default
 * into args, and assigns the dismiss listener before calling initViews. Both buttons only dismiss.
 * A non-forced onDismissed forwards to the listener, which the builder also stores in a companion
 * field when shown so that create() can fall back to it.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener

class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener, DismissListener {

    companion object {

        var sharedDismissListener: DialogInterface.OnDismissListener? = null

        fun create(context: Context, args: Bundle): Dialog {
            return SchoolAgeDialogBuilder(context).createDialog(args)
        }
    }

    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Defaults to 8; createDialog may override it from the Age arg before initViews formats it
     * into the message.
     */
    private var age = 8


    /**
     * On API 24 and up the mode-flag overload is used; earlier versions only have the
     * single-argument form.
     */
    private fun fromHtml(html: String): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    // Swallows every key event so the back key cannot close the dialog
    private fun consumeKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    private fun initViews() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener(this::consumeKey)
        findViewById<TextView>(R.id.ew_policy_school_age_msg)?.apply {
            // 可以点击
            movementMethod = LinkMovementMethod.getInstance()
            // The age fills the resource's format argument, and the result is parsed as HTML so
            // links in it become spans that the link movement method makes clickable.
            val content =
                this@SchoolAgeDialog.context.resources.getString(R.string.ew_policy_school_age_msg, age)
            text = fromHtml(content) as SpannableStringBuilder
        }
    }

    /**
     * On a non-forced dismissal the listener is told first. The shared listener is cleared only
     * when it is the very same object, so one stored by a newer builder stays.
     */
    override fun onDismissed(forceClose: Boolean) {
        if (!forceClose) {
            dismissListener?.onDismiss(this)
            if (sharedDismissListener === dismissListener) {
                sharedDismissListener = null
            }
        }
    }

    /**
     * Both buttons only dismiss; any reaction comes through the dismiss listener.
     */
    override fun onClick(v: View?) {
        dismiss()
    }

    override fun show() {
        EwEventSDK.getEventPlatform().logEvent(context, "popup_window", mapOf("popup_id" to "schoolAge"))
        super.show()
    }

    class SchoolAgeDialogBuilder(context: Context): DialogBuilder(context) {

        override fun getTag() = "SchoolAgeDialog"

        private var dismissListener: DialogInterface.OnDismissListener? = null

        fun setDismissListener(listener: DialogInterface.OnDismissListener) = apply { dismissListener = listener }

        override fun onDialogShown() {
            sharedDismissListener = dismissListener
        }

        override fun createDialog(args: Bundle): Dialog {
            val dialog = SchoolAgeDialog(context)
            // With Age present it is read; otherwise the default 8 is written back, so a later
            // dialog built from this bundle shows the same age.
            if (args.containsKey("Age")) {
                dialog.age = args.getInt("Age", 8)
            } else {
                args.putInt("Age", dialog.age)
            }
            dialog.dismissListener = dismissListener ?: sharedDismissListener
            // Must follow the age assignment, since it formats the message with age.
            dialog.initViews()
            return dialog
        }

    }

}
