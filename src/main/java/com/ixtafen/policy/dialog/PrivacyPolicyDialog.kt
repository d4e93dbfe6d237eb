/*
 * Shows a privacy-policy consent dialog whose layout, link text, optional consent checkbox and
 * decline-button placement depend on the publish area and on values read from a Bundle or from
 * remote config. Builder.createDialog copies the Bundle into the dialog's fields, wires one click
 * listener for both buttons, and only then calls applyLayout, which reads those fields to pick the
 * layout and set up its views. Accepting while the checkbox is unchecked shows a throttled toast
 * and schedules two blinks of the checkbox background through a main-looper Handler; dismissal
 * drops pending messages and cancels the animator. The companion keeps the accept callback so a
 * dialog rebuilt through create can still reach it.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.R
import com.ixtafen.policy.callback.AcceptCallback
import com.ixtafen.policy.dialog.base.DialogBuilder
import com.ixtafen.policy.dialog.base.DismissListener
import com.ixtafen.policy.state.SpBitFlags
import com.ixtafen.policy.util.PolicyHolder
import com.ixtafen.common.SafeURLSpan
import com.ixtafen.policy.util.ToastHelper

/**
 * Acts as its own Handler.Callback, so the delayed messages posted in onAgreeRequired come back to
 * handleMessage to start the blink animation.
 */
class PrivacyPolicyDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), Handler.Callback, DismissListener {

    /**
     * Time of the last "please tick the box" toast, used to show it at most once per 2000 ms.
     */
    private var lastToastTime: Long = 0
    /**
     * Defaults to the SDK-wide policy type; createDialog overrides it from the "PublishArea"
     * argument, and only the value 1 enables the checkbox, the checkbox layout and the toast
     * decline action.
     */
    private var publishArea = EwPolicySDK.policyType //发布区域
    private var checkBoxVisible = false
    private var checkBoxChecked = true
    /**
     * OnLineCtrl means the placement is resolved from remote config inside applyDisagreeLayout.
     */
    private var disagreeState = DisagreeState.OnLineCtrl
    private var checkBoxBackground: View? = null
    /**
     * Created lazily on first failed accept; stays null when the blink was never needed, so the
     * null-safe calls elsewhere are no-ops.
     */
    private var handler: Handler? = null
    /**
     * Set by the Builder before applyLayout runs; applyLayout attaches this same listener to both
     * buttons, which it tells apart by view id.
     */
    private var disagreeClickListener: View.OnClickListener? = null
    private var blinkAnimator: ObjectAnimator? = null

    private fun applyLayout() {
        // The checkbox is honoured only for publish area 1; in any other area it is forced hidden
        // even if requested.
        checkBoxVisible = 1 == publishArea && checkBoxVisible
        // A hidden checkbox counts as checked, so onAgreeRequired lets accept through without it.
        checkBoxChecked = !checkBoxVisible || checkBoxChecked
        val layoutId: Int
        val footerResId = if (1 == publishArea) {
            layoutId = R.layout.ew_policy_dialog_private_policy
            R.string.ew_policy_private_policy_msg
        } else {
            layoutId = R.layout.ew_policy_dialog_private_policy_gp
            R.string.ew_policy_pp_footer
        }
        setContentView(layoutId)
        val tvAccept = findViewById<View>(R.id.ew_policy_accept)
        val tvDisagree = findViewById<View>(R.id.ew_policy_disagree)
        tvAccept?.setOnClickListener(disagreeClickListener)
        tvDisagree?.setOnClickListener(disagreeClickListener)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { dialog, keyCode, event -> return@setOnKeyListener onKeyBlock(dialog, keyCode, event) }
        val tvPrivacyPolicyMsg: TextView? = findViewById(R.id.ew_policy_private_policy_msg)
        if (tvPrivacyPolicyMsg != null) {
            tvPrivacyPolicyMsg.movementMethod = LinkMovementMethod.getInstance()
            var content = context.resources.getString(footerResId)
            content = content.replace("ew://policy.example".toRegex(), "ew://" + context.packageName)
            // The cast assumes the Html parser returns a SpannableStringBuilder; any other Spanned
            // type would throw ClassCastException here.
            val spannable = fromHtmlText(content) as SpannableStringBuilder
            val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
            // getSpans returns a snapshot array, so replacing spans inside the loop does not
            // disturb the iteration.
            for (span in urlSpans) {
                span?.let { replaceUrlSpan(spannable, it) }
            }
            tvPrivacyPolicyMsg.text = spannable
        }
        if (checkBoxVisible) { //使用是否复选框
            // The accept button's parent is the button container; shrinking its top margin to a
            // third (e.g. 48 px becomes 16 px) makes room for the checkbox row.
            val parent = tvAccept?.parent
            val constraintLayout: ConstraintLayout? = parent as? ConstraintLayout
            val layoutParams = constraintLayout?.layoutParams as? ConstraintLayout.LayoutParams
            layoutParams?.let {
                it.topMargin = it.topMargin / 3
                constraintLayout?.layoutParams = it
            }
            val tvCheckText: TextView? = findViewById(R.id.ew_policy_check_text)
            if (tvCheckText != null) {
                tvCheckText.movementMethod = LinkMovementMethod.getInstance()
                var content = context.resources.getString(R.string.ew_policy_private_policy_checkbox_text)
                content = content.replace("ew://policy.example".toRegex(), "ew://" + context.packageName)
                val spannable = fromHtmlText(content) as SpannableStringBuilder
                val urlSpans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
                for (span in urlSpans) {
                    span?.let { replaceUrlSpan(spannable, it) }
                }
                tvCheckText.text = spannable
            }
            findViewById<View>(R.id.ew_policy_check)?.apply {
                isSelected = checkBoxChecked
                visibility = View.VISIBLE
                setOnClickListener {
                    toggleCheckBox(it)
                }
            }
            // The highlight behind the checkbox starts invisible; only the blink animation
            // listener shows and hides it.
            checkBoxBackground = findViewById(R.id.ew_policy_check_bg)
            checkBoxBackground?.visibility = View.INVISIBLE
            // The dismiss listener is registered only in the checkbox case, since only then can a
            // handler message or a running blink be pending.
            setOnDismissListener { onDialogDismissed(it) }
        }
        // findViewById may return null when the chosen layout lacks either button, in which case
        // the default layout placement is kept.
        if (tvAccept != null && tvDisagree != null) {
            applyDisagreeLayout(tvAccept, tvDisagree, disagreeState)
        }
    }

    private fun fromHtmlText(content: String): CharSequence {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            @Suppress("DEPRECATION")
            return Html.fromHtml(content)
        }
        return Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Puts a SafeURLSpan over the exact range and flags of the original span before removing it,
     * so the link text never loses its clickable span in between.
     */
    private fun replaceUrlSpan(spannableStringBuilder: SpannableStringBuilder, urlSpan: URLSpan) {
        val start = spannableStringBuilder.getSpanStart(urlSpan)
        val end = spannableStringBuilder.getSpanEnd(urlSpan)
        val flags = spannableStringBuilder.getSpanFlags(urlSpan)
        spannableStringBuilder.setSpan(SafeURLSpan(urlSpan.url), start, end, flags)
        spannableStringBuilder.removeSpan(urlSpan)
    }

    private fun toggleCheckBox(view: View) {
        view.isSelected = !view.isSelected
        checkBoxChecked = view.isSelected
        // Ticking the box stops any pending or running blink; unticking schedules nothing, as
        // blinking starts only from a failed accept.
        if (checkBoxChecked) {
            handler?.removeMessages(0)
            if (blinkAnimator != null && blinkAnimator!!.isRunning) {
                blinkAnimator!!.cancel()
            }
        }
    }

    private fun applyDisagreeLayout(tvAccept: View, tvDisagree: View, disagreeState: DisagreeState) {
        // The parameter is shadowed so the online value can replace it without touching the
        // dialog's disagreeState field.
        var disagreeState = disagreeState
        if (disagreeState == DisagreeState.OnLineCtrl) {
            // Reads the placement number from remote config, defaulting to OnBottom; a number
            // matching no state, or matching OnLineCtrl itself, falls back to OnLeft.
            val ord = EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_state", DisagreeState.OnBottom.no)
            disagreeState = DisagreeState.values().firstOrNull {
                it.no == ord && it != DisagreeState.OnLineCtrl
            } ?: DisagreeState.OnLeft
        }
        // Only Invisible and OnLeft change the layout; every other state keeps the placement
        // defined in the XML.
        when (disagreeState) {
            DisagreeState.Invisible -> {
                tvDisagree.visibility = View.GONE
            }
            DisagreeState.OnLeft -> {
                // Rebuilds the constraints as a horizontal chain: decline at the parent's start,
                // accept after it, with weights 1 to 2 so accept gets two thirds of the row.
                val clAccept = tvAccept.layoutParams as ConstraintLayout.LayoutParams
                val clDisagree = tvDisagree.layoutParams as ConstraintLayout.LayoutParams
                clAccept.setMargins(0, 0, 0, 0)
                clAccept.startToStart = ConstraintLayout.LayoutParams.UNSET
                clAccept.startToEnd = R.id.ew_policy_disagree
                clAccept.horizontalWeight = 2f
                tvAccept.layoutParams = clAccept
                clDisagree.width = 0
                clDisagree.topToBottom = ConstraintLayout.LayoutParams.UNSET
                clDisagree.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                clDisagree.endToEnd = ConstraintLayout.LayoutParams.UNSET
                clDisagree.endToStart = R.id.ew_policy_accept
                clDisagree.horizontalWeight = 1f
                clDisagree.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                // Converts 12 dp to pixels for the gap before accept, e.g. density 2.75 gives 33
                // px.
                clDisagree.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
                tvDisagree.layoutParams = clDisagree
                tvDisagree.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            else -> {}
        }
    }

    private fun onDialogDismissed(di: DialogInterface) {
        // Passing false also clears the companion callback, so a dismissed dialog no longer holds
        // it.
        onDismissed(false)
    }

    /**
     * Returns true when accept may proceed; otherwise it gives feedback and returns false so the
     * click handler stops without dismissing.
     */
    private fun onAgreeRequired(): Boolean {
        if (checkBoxChecked) {
            return true
        }
        val now = System.currentTimeMillis()
        // Throttles the toast: a second tap within 2000 ms of the last toast only restarts the
        // blink.
        if (now - lastToastTime > 2000L) {
            ToastHelper.showShortToast(context, R.string.ew_policy_private_policy_checkbox_toast)
            lastToastTime = now
        }
        val background = checkBoxBackground
        if (background != null) {
            var animator = blinkAnimator
            if (animator == null) {
                // Seven keyframes give three full fade-in/fade-out blinks over 1300 ms, ending at
                // alpha 0.
                animator = ObjectAnimator.ofFloat(background, "alpha", 0f,
                        1f, 0f, 1f, 0f, 1f, 0f)
                animator.duration = 1300L
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Alpha is reset before becoming visible so the first frame does not flash
                        // at the view's previous alpha.
                        background.alpha = 0f
                        background.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        background.visibility = View.INVISIBLE
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        background.visibility = View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
            }
            // A running blink is cancelled so the scheduled one restarts from the beginning
            // instead of being skipped by handleMessage.
            if (animator.isRunning) {
                animator.cancel()
            }
            var handler = handler
            if (handler == null) {
                handler = Handler(Looper.getMainLooper(), this)
                this.handler = handler
            }
            blinkAnimator = animator
            // Two blinks are queued: one at 1500 ms ending at 2800 ms, another at 4300 ms, leaving
            // a pause between them; repeated taps add more messages, all cleared by
            // removeMessages(0).
            handler.sendEmptyMessageDelayed(0, 1500L)
            handler.sendEmptyMessageDelayed(0, 4300L)
        }
        return false
    }

    /**
     * A false argument clears the companion callback; pending blink messages and a running
     * animation are always stopped so nothing touches the views after dismissal.
     */
    override fun onDismissed(dismissed: Boolean) {
        if (!dismissed) {
            listener = null
        }
        handler?.removeMessages(0)
        blinkAnimator?.run {
            if (isRunning) cancel()
        }
    }

    /**
     * Every message, whatever its what value, starts the blink unless it is already running, and
     * is reported as handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        blinkAnimator?.run {
            if (!isRunning) start()
        }
        return true
    }

    /**
     * Consumes every key event, including back, so the dialog can only be closed through its
     * buttons.
     */
    private fun onKeyBlock(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return true
    }

    class Builder : DialogBuilder {
        private var listener: AcceptCallback? = null

        /**
         * Publishes this builder's callback to the companion once shown, so a later create call
         * without a callback picks it up.
         */
        override fun onDialogShown() {
            Companion.listener = listener
        }

        constructor(context: Context) : super(context)

        constructor(context: FragmentActivity) : super(context)

        override fun getTag(): String {
            return "PrivatePolicyDialog"
        }

        /**
         * Must set every field before applyLayout at the end, since applyLayout reads publishArea,
         * the checkbox flags and disagreeClickListener.
         */
        override fun createDialog(args: Bundle): PrivacyPolicyDialog {
            val dialog = PrivacyPolicyDialog(context)
            val policyState = SpBitFlags(context, "policy_state")
            var disagreeAction = DisagreeAction.OnLineCtrl
            if (args.containsKey("PublishArea")) {
                dialog.publishArea = args.getInt("PublishArea", EwPolicySDK.policyType)
            } else {
                // Writes the default area back into args so a dialog rebuilt from the same Bundle
                // keeps the same area.
                args.putInt("PublishArea", dialog.publishArea)
            }
            if (args.containsKey("DisagreeState")) {
                // A number matching no state, or an explicit OnLineCtrl, falls back to OnLeft.
                dialog.disagreeState = DisagreeState.values().firstOrNull {
                    it.no == args.getInt("DisagreeState", DisagreeState.OnLineCtrl.no) && it != DisagreeState.OnLineCtrl
                } ?: DisagreeState.OnLeft
            }
            if (args.containsKey("DisagreeAction")) {
                disagreeAction = DisagreeAction.values().firstOrNull {
                    // A number matching no action, or an explicit OnLineCtrl, falls back to
                    // ShowDialog; without the key it stays OnLineCtrl and is resolved online at
                    // click time.
                    it.no == args.getInt("DisagreeAction", DisagreeAction.OnLineCtrl.no) && it != DisagreeAction.OnLineCtrl
                } ?: DisagreeAction.ShowDialog
            }
            if (args.containsKey("CheckBoxVisible") && args.getBoolean("CheckBoxVisible")) {
                dialog.checkBoxVisible = true
            }
            if (args.containsKey("CheckBoxChecked")) {
                dialog.checkBoxChecked = args.getBoolean("CheckBoxChecked")
            }

            // Captured once here, so later changes to either callback do not reach this dialog's
            // click listener.
            val listener = listener ?: Companion.listener
            // Shared across clicks of this dialog to detect a second decline tap for the toast
            // action.
            var lastClickTime: Long = 0
            dialog.disagreeClickListener = View.OnClickListener { v: View? ->
                when (v?.id) {
                    R.id.ew_policy_accept -> {
                        if (!dialog.onAgreeRequired()) {
                            EwEventSDK.getEventPlatform().logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm_invalid"))
                            return@OnClickListener
                        }
                        EwEventSDK.getEventPlatform().logEvent(context, "button_click", mapOf("button_id" to "privacy_confirm"))
                        // Sets bit 1 in the stored policy flags to record consent before notifying
                        // the callback.
                        policyState.addFlags(1L)
                        PolicyHolder.policyConfig.setState(policyState)
                        listener?.onAccept()
                    }
                    R.id.ew_policy_disagree -> {
                        var disagreeActionFix = disagreeAction
                        if (disagreeActionFix == DisagreeAction.OnLineCtrl) {
                            val ord = EwConfigSDK.umengSource.getIntValue("ew_policy_disagree_action", DisagreeAction.ShowDialog.no)
                            disagreeActionFix = DisagreeAction.values().firstOrNull {
                                it.no == ord && it != DisagreeAction.OnLineCtrl
                            } ?: DisagreeAction.ShowDialog
                        }
                        // The toast-and-tap-again action is allowed only in publish area 1;
                        // elsewhere it becomes the confirm dialog.
                        if (dialog.publishArea != 1 && disagreeActionFix == DisagreeAction.ShowToast) {
                            disagreeActionFix = DisagreeAction.ShowDialog
                        }
                        when (disagreeActionFix) {
                            DisagreeAction.ShowToast -> {
                                val now = System.currentTimeMillis()
                                val diff = now - lastClickTime
                                // A second tap 400 to 2000 ms after the toast declines, e.g. taps
                                // at 0 and 900 ms; a tap under 400 ms is ignored without resetting
                                // the time, and one after 2000 ms shows the toast again and
                                // restarts the window.
                                if (diff in 400L..2000L) {
                                    listener?.onDecline()
                                } else {
                                    if (lastClickTime == 0L || diff > 2000) {
                                        lastClickTime = now
                                        ToastHelper.showShortToast(context, R.string.ew_policy_exit_policy_tip)
                                    }
                                    return@OnClickListener
                                }
                            }
                            DisagreeAction.ShowDialog -> {
                                // Copies this dialog's arguments and checkbox state into the
                                // builder args so the exit dialog can rebuild this one with the
                                // same settings.
                                this@Builder.args.putAll(args)
                                saveState(dialog, this@Builder.args)
                                showExitConfirm(listener)
                            }
                            DisagreeAction.Exit -> {
                                listener?.onDecline()
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
                // Reached after accept, Exit, ShowDialog and a completed toast decline; the early
                // returns keep the dialog open.
                dialog.dismiss()
            }
            dialog.applyLayout()
            var firstTimeFlag = "non_first_time"
            // firstTimeFlag becomes "first_time" only if tryAddFlags runs its block for bit 8.
            policyState.tryAddFlags(8L) {
                firstTimeFlag = "first_time"
                true
            }
            EwEventSDK.getEventPlatform().logEvent(context, "popup_window", hashMapOf(
                    "popup_id" to "privacy",
                    "flags" to firstTimeFlag
            ))
            return dialog
        }

        /**
         * Hands the callback and the saved args to the exit confirmation dialog, which then owns
         * the decision.
         */
        private fun showExitConfirm(acceptCallback: AcceptCallback?) {
            ExitConfirmPolicyDialog.ExitConfirmPolicyDialogBuilder(context)
                    .setCallback(acceptCallback)
                    .putArgs(args)
                    .show()
        }

        /**
         * Stores the publish area read by createDialog; the value 1 selects the checkbox variant.
         */
        fun planName(area: Int): Builder {
            args.putInt("PublishArea", area)
            return this
        }

        fun disagreeState(disagreeState: DisagreeState): Builder {
            args.putInt("DisagreeState", disagreeState.no)
            return this
        }

        fun disagreeAction(action: DisagreeAction): Builder {
            args.putInt("DisagreeAction", action.no)
            return this
        }

        /**
         * Kept only on this builder until onDialogShown copies it to the companion.
         */
        fun finalCallback(listener: AcceptCallback): Builder {
            this.listener = listener
            return this
        }
    }

    companion object {
        var listener: AcceptCallback? = null

        /**
         * Rebuilds the dialog from a saved Bundle with a fresh Builder, whose callback falls back
         * to the companion one.
         */
        fun create(context: Context, args: Bundle): Dialog {
            return Builder(context).createDialog(args)
        }

        /**
         * Only the checkbox state is saved; other settings are expected to already be in the
         * Bundle passed to create.
         */
        fun saveState(dialog: Dialog, outState: Bundle) {
            if (dialog is PrivacyPolicyDialog) {
                outState.putBoolean("CheckBoxChecked", dialog.checkBoxChecked)
            }
        }
    }
}
