/*
 * Shows a rating prompt that cannot be cancelled. When its window first gets focus, a looping
 * animation moves a hand across the rating bar and steps its progress upward. The first touch on
 * the bar stops the animation and shows the rate button. Pressing rate reports the star count to
 * the listener. A count at or below the threshold then opens feedback; a higher count requests an
 * in-app review, or opens the store. Either path runs only when dismissAfterRate is set. Configure
 * the dialog through Builder or the chained setters before showing it.
 */
package com.ixtafen.dialog.rate

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import feedback.sdk.ui.FeedbackLauncher
import com.zaldelia.utils.isClassAvailable
import com.zaldelia.utils.isFastClick
import com.zaldelia.utils.openStore

/**
 * 好评弹窗
 */
class RateDialog private constructor(private val activity: FragmentActivity) : Dialog(activity, R.style.IxtafenRateDialog) {
    /**
     * These lookups are lazy, so they run only after init has called setContentView; the !! throws
     * if the layout lacks the id.
     */
    private val ratingBar by lazy { findViewById<RatingBar>(R.id.ratingBar)!! }
    private val handView by lazy { findViewById<ImageView>(R.id.ivHand)!! }
    private val tipView by lazy { findViewById<TextView>(R.id.tvTip)!! }
    private val rateButton by lazy { findViewById<TextView>(R.id.btRate)!! }
    /**
     * Becomes true on the first touch, so the switch from tip to button happens only once.
     */
    private var touched = false
    /**
     * With the default 3, ratings of 1–3 go to feedback and 4 or more go to review or store.
     */
    private var ratingThreshold = 3f
    private var useInAppReview = false
    private var appId = ""
    private var dismissAfterRate = true
    /**
     * Bound to the main looper, so the delayed dismiss runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        setContentView(R.layout.ixtafen_lib_rate_layout)
        findViewById<View>(R.id.conLayout)!!.setOnClickListener(::onContainerClick)
        findViewById<View>(R.id.ivClose)!!.setOnClickListener(::onCloseClick)
        // Together with the empty onBackPressed, this means only the close button or a rate action
        // closes the dialog.
        setCancelable(false)
        // A step of 1 keeps progress at whole stars, matching the Int passed to onRate.
        ratingBar.stepSize = 1f
        ratingBar.setIsIndicator(false)
        rateButton.visibility = View.INVISIBLE
        handView.visibility = View.INVISIBLE
        ratingBar.setOnTouchListener(::onHandTouch)
        rateButton.setOnClickListener(::onRateClick)
    }

    private var animationPending = true
    /**
     * The value runs from 1 to 6 each cycle, so toInt gives progress 1 through 5 for most of the
     * sweep.
     */
    private val animator = ValueAnimator.ofFloat(1f, 6f)
    private fun updateAnimation(animation: ValueAnimator) {
        // For example, an animated value of 3.5 sets progress 3 and moves the hand (3.5−1)/5 =
        // half the bar's width.
        ratingBar.progress = (animation.animatedValue as Float).toInt()
        handView.translationX = ((animation.animatedValue as Float) - 1) / 5f * ratingBar.width
    }

    private fun getVersionName(): String {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        // Returns empty text when versionName is null.
        return packageInfo.versionName ?: ""
    }

    private fun onHandTouch(view: View?, event: MotionEvent?): Boolean {
        if (!touched) {
            touched = true
            tipView.visibility = View.INVISIBLE
            rateButton.visibility = View.VISIBLE
            handView.visibility = View.INVISIBLE
            animator.cancel()
        }
        // Returning false lets the RatingBar still handle the touch and change its rating.
        return false
    }

    private fun onRateClick(view: View) {
         if (isFastClick()) return
        // The Int progress is compared with the Float threshold; with threshold 3, a rating of 3
        // goes to feedback and 4 goes to the store.
        if (ratingBar.progress <= ratingThreshold) {
            listener?.onRate(ratingBar.progress)
        if(dismissAfterRate){
            FeedbackLauncher.show(activity, getVersionName(), appId)
            dismiss()
    }
        } else {
            listener?.onRate(ratingBar.progress)
            if (useInAppReview) {
                // The class is checked by name, so without the review library the code falls back
                // to opening the store.
                if(isClassAvailable("com.google.android.play.core.review.ReviewManager")){
                if(dismissAfterRate){
                    InAppReview.requestReview(activity)
                    // The dismiss waits 2000 ms so the review request can start before the dialog
                    // closes.
                    handler.postDelayed({ dismiss() }, 2000)
                        }
                } else {
                    if(dismissAfterRate){
                        activity.openStore()
                        dismiss()
                    }
                }
            } else {
            if(dismissAfterRate){
                activity.openStore()
                dismiss()
            }
        }
    }
}

    private fun onCloseClick(view: View) {
        if (isFastClick()) return
        animator.cancel()
        dismiss()
    }

    // Consumes clicks on the content area
    private fun onContainerClick(view: View) {
    }

    override fun dismiss() {
        super.dismiss()
        // Clearing the listener means a later rate action cannot reach it.
        listener = null
    }

    // Back press is ignored
    override fun onBackPressed() {

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // animationPending makes the animator start, and get its update listener, only on the
        // first focus gain.
        if (animationPending && hasFocus) {
            animationPending = false
            handView.visibility = View.VISIBLE
            animator.duration = 1200
            animator.repeatCount = ValueAnimator.INFINITE
            animator.repeatMode = ValueAnimator.RESTART
            animator.addUpdateListener(::updateAnimation)
            animator.start()
        }
    }

    /**
     * Each setter returns the dialog so calls can be chained before show.
     */
    fun setRatingThreshold(ratingThreshold: Float):RateDialog {
        this.ratingThreshold = ratingThreshold
        return this
    }

    fun setUseInAppReview(useInAppReview: Boolean):RateDialog {
        this.useInAppReview = useInAppReview
        return this
    }

    fun setAppId(ixtafenAppId: String):RateDialog {
        this.appId = ixtafenAppId
        return this
    }

    fun setDismissAfterRate(dismissAfterRate: Boolean):RateDialog {
        this.dismissAfterRate = dismissAfterRate
        return this
    }

    interface RateListener {
        fun onRate(rate: Int)
    }

    private var listener: RateListener? = null
    fun setListener(listener: RateListener?): RateDialog {
        this.listener = listener
        return this
    }

    /**
     * Stores threshold and dismiss behaviour; build applies them together with the app id and
     * review flag. setThreshold takes whole stars and converts them to Float.
     */
    class Builder {
        private var threshold = 3f
        private var dismissAfterRate = true
        fun build(activity: FragmentActivity, ixtafenAppId: String, useInAppReview: Boolean): RateDialog {
            return RateDialog(activity).apply {
                setRatingThreshold(threshold)
                setUseInAppReview(useInAppReview)
                setAppId(ixtafenAppId)
                setDismissAfterRate(this@Builder.dismissAfterRate)
            }
        }


        fun setThreshold(threshold: Int): Builder {
            this.threshold = threshold.toFloat()
            return this
        }

        fun setDismissAfterRate(dismissAfterRate: Boolean): Builder {
            this.dismissAfterRate = dismissAfterRate
            return this
        }
    }
}
