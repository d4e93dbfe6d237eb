/*
 * Draws a rounded button whose face sits above a base strip and slides down onto it when touched,
 * with an optional ripple circle and an optional slanted flash stripe sweeping across the face. A
 * touch goes from onTouchEvent to handleTouch, which drives two ValueAnimators: one moves
 * pressDepth between 0 and 1, and the other grows rippleScale and then fades rippleAlpha, and each
 * update posts a redraw. The flash is driven from outside: on API 21 or later, with play_flash set
 * and a nonzero flash color, an attached button is registered with FaButtonAnimator, and
 * onProgress feeds it flashProgress. Whenever a ripple or flash is shown, onDraw rebuilds its
 * bitmap from the current geometry and masks it to the face shape with SRC_IN. Size comes from the
 * XML layout attributes plus the text and drawable bounds, and each new button is added to a
 * companion map keyed by the context's hash code.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zaldelia.lib.ui.R
import com.zaldelia.lib.ui.imp.SimpleAnimatorListener
import com.zaldelia.utils.PaintMetrics
import com.zaldelia.utils.bitmap.BitmapLoader

/**
 * Button with a pressable face, ripple and flash effects
 */
class FaButton(context: Context, attrs: AttributeSet?) :
        View(context, attrs, 0), AnimationListener {

    /**
     * Resource id of the drawable shown on the button
     * */
    private var drawableId = 0

    /**
     * Flash color
     * */
    private var flashColor = 0

    /**
     * Point of the last ACTION_DOWN in view coordinates; it is the center of the ripple circle and
     * feeds the ripple radius in rippleBitmap.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Copies of the XML layout_width and layout_height (WRAP_CONTENT, MATCH_PARENT or a pixel
     * size), read once in readAttributes; measureContent and onMeasure use these rather than the
     * current layoutParams.
     */
    private var layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var buttonColor = Color.WHITE
    private var shadowColor = Color.GRAY
    /**
     * Ripple fill color; 0 turns the ripple off, because startRipple and animateRippleOut both
     * return early on it.
     */
    private var pressColor = 0
    private var text = ""
    private var textColor = Color.BLACK
    private var textSize = 10f
    /**
     * Label layout key; drawLabel only draws content for "0", so any other value leaves the button
     * without text or drawable.
     */
    private var gravity = "0"
    private var textBold = false
    private var drawablePadding = 0f
    /**
     * Height in px of the base strip below the face, which is also how far the face travels when
     * fully pressed; 0 disables the press animation.
     */
    private var pressSpace = 6f
    private var fixedRadius = 0f
    /**
     * Default used only when there are no attrs; readAttributes falls back to 100 ms instead.
     */
    private var pressDuration = 150L
    private var autoRadius = true
    private var playFlash = false
    private val shapePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Press progress from 0 (resting) to 1 (fully down); the face is drawn pressDepth * pressSpace
     * px lower, so with pressSpace 6 and depth 0.5 the face moves down 3 px.
     */
    private var pressDepth = 0f
    /**
     * Flash position from the shared animator; the stripe is drawn only while it lies strictly
     * between 0 and 1.
     */
    private var flashProgress = 0f
    /**
     * Ripple radius as a fraction of the farthest distance from the touch point; any value above 0
     * makes drawButton draw the ripple and skip the flash.
     */
    private var rippleScale = 0f
    private var rippleAlpha = 0f
    private var rippleAnimator: ValueAnimator? = null
    private var pressAnimator: ValueAnimator? = null
    /**
     * Receives the face offset in px (pressDepth * pressSpace) on every press animation frame.
     */
    private var radiusListener: ProgressListener? = null
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * When false, ACTION_DOWN is ignored in handleTouch, so no press state, press animation or
     * ripple starts.
     */
    private var canClick = true

    init {
        // Attributes must be read before initPaints, because initPaints copies textBold and
        // buttonColor into the paints.
        readAttributes(attrs)
        // empty listener keeps the view clickable
        setOnClickListener { }
        initPaints()
        // Adds the button to the registry for this context, creating that registry the first time
        // the context's hash code is seen.
        findOrCreate(context, this)
    }

    /**
     * Whether the window has focus, the flash is only drawn while focused
     * */
    private var hasWindowFocus = false

    /**
     * Register or unregister this button with the flash animator
     * */
    private fun updateFlash(attached: Boolean) {
        // Below API 21 nothing is registered, so flashProgress stays 0 and no flash is ever drawn.
        if (isLollipop) {
            if (attached) {
                // Registration needs both the flag and a nonzero color; setting the color alone
                // does not register, only attaching or setPlayFlash(true) does.
                if (playFlash && flashColor != 0) {
                    FaButtonAnimator.addListener(this)
                }
            } else {
                // Resetting first makes sure a stripe frozen mid-sweep is not drawn after the
                // button stops receiving progress.
                flashProgress = 0f
                FaButtonAnimator.removeListener(this)
            }
        }
    }

    /**
     * Scratch rectangle shared by measureContent and drawContent; each use fills it again with
     * getTextBounds before reading it.
     */
    private var textBounds = Rect()

    /**
     * Update flash progress and redraw
     * */
    override fun onProgress(progress: Float) {
        super.onProgress(progress)
        // While the button is pressed or its window is unfocused, the progress is dropped and set
        // to 0, so drawButton's open range check hides the stripe.
        if (!pressed && hasWindowFocus) {
            flashProgress = progress
            postInvalidateView()
        } else flashProgress = 0f
    }

    /**
     * True between an accepted ACTION_DOWN and the following UP or CANCEL, or as set by setPress;
     * it blocks flash drawing and guards the release branch of handleTouch.
     */
    private var pressed = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registers with the flash animator only if the flash is enabled and has a color.
        updateFlash(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters from the flash animator and clears any partial flash.
        updateFlash(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawButton(canvas)
    }

    /**
     * Draw button
     * */
    private fun drawButton(canvas: Canvas) {
        // The base is drawn first in the shadow color over the lower area, and the face in the
        // button color is drawn over it; the part of the base that shows is the strip the face has
        // not yet covered.
        drawBase(canvas, shapePaint, shadowColor)
        drawShadow(canvas, shapePaint, buttonColor)
        // Ripple and flash never show together; while the ripple scale is above 0 the flash is
        // skipped, even if it is mid-sweep.
        val shouldDrawRipple = rippleScale > 0
        if (shouldDrawRipple) {
            val rippleBitmap = rippleBitmap
            if (rippleBitmap != null) {
                // The fade-out is applied through the paint alpha; for example rippleAlpha 0.5
                // gives alpha 127.
                ripplePaint.alpha = (rippleAlpha * 255).toInt()
                canvas.drawBitmap(rippleBitmap, 0f, 0f, ripplePaint)
                // Restored because ripplePaint is reused on the next frame.
                ripplePaint.alpha = 255
            }
        }
        drawLabel(canvas, textPaint)
        // The label is drawn above the ripple, but the flash is drawn over the label.
        if (!shouldDrawRipple) {
            if (flashProgress > 0f && flashProgress < 1f) {
                val flashBitmap = flashBitmap
                if (flashBitmap != null) {
                    canvas.drawBitmap(flashBitmap, 0f, 0f, null)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Match-parent dimensions take the spec size; the rest comes from measureContent, which
        // here leaves layout params untouched.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // need to measure again to adapter content width
        val measureContent = measureContent(true)
        // For example, with layout_width match_parent and a width spec of 1080 px, the width is
        // 1080 no matter what the content needs; wrap_content and fixed sizes use measureContent's
        // result.
        setMeasuredDimension(
                if (layoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) View.MeasureSpec.getSize(widthMeasureSpec) else measureContent[0],
                if (layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) View.MeasureSpec.getSize(heightMeasureSpec) else measureContent[1]
        )
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            // Only DOWN, UP and CANCEL change the press state; moves are ignored, so sliding off
            // the button keeps it pressed until release.
            MotionEvent.ACTION_DOWN -> handleTouch(true, event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> handleTouch(false, event)
            else -> {
            }
        }
        // Passing the event on lets View run its usual click handling, which works because init
        // sets a click listener.
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hasWindowFocus = hasFocus
    }

    /**
     * Handle view touch event
     * */
    fun handleTouch(start: Boolean, event: MotionEvent) {
        // Press branch: records the touch point, animates the face down and grows the ripple from
        // 0 over 500 ms.
        if (start) {
            // A disabled button sets no pressed state here, so the release branch below also does
            // nothing for it.
            if (!canClick) {
                return
            }
            pressed = true
            touchX = event.x
            touchY = event.y
            animatePress(true)
            // No end callback is given, so after growing the ripple stays at full size until
            // release.
            startRipple(0f, 500L, null)
        } else if (pressed) {
            pressed = false
            animatePress(false)
            // Released before the ripple finished: it completes from its current scale in 80 ms
            // and only then fades; for example, at scale 0.3 it animates 0.3 to 1 and then runs
            // animateRippleOut.
            if (rippleScale < 1) {
                // The old 500 ms animator is cancelled inside startRipple, after its listeners are
                // removed, so it cannot call a callback twice.
                startRipple(rippleScale, 80L) { animateRippleOut() }
            } else {
                animateRippleOut()
            }
        }
    }

    /**
     * Set pressed state, the flash is not drawn while pressed
     * */
    fun setPress(press: Boolean) {
        // Only sets the flag; it starts no press animation or ripple, but while true it stops
        // onProgress from updating the flash.
        pressed = press
    }

    /**
     * Decide button background and shadow color
     * */
    fun setButtonColor(padColor: Int, shadowColor: Int) {
        this.buttonColor = padColor
        this.shadowColor = shadowColor
        postInvalidateView()
    }

    /**
     * Enable or disable touch handling
     * */
    fun setCanClick(canClick: Boolean) {
        this.canClick = canClick
    }

    /**
     * Set drawable from resource id
     * */
    fun setDrawableId(drawableId: Int) {
        this.drawableId = drawableId
        // Passing false writes the new content size into layoutParams; the setter for layoutParams
        // requests a new layout when the size changed.
        measureContent(false)
        postInvalidateView()
    }

    /**
     * Flash color
     * */
    fun setFlashColor(flashColor: Int) {
        // Takes effect on the next flash frame; registration with the flash animator is not
        // changed here.
        this.flashColor = flashColor
    }

    /**
     * Set pad space height px
     * */
    fun setMaxPadding(space: Float) {
        // The new value is used on the next draw by the base, face, radius and press offset math.
        this.pressSpace = space
        postInvalidateView()
    }

    /**
     * Set listener notified of the press offset
     * */
    fun setOnRadiusButtonListener(listener: ProgressListener?) {
        radiusListener = listener
    }

    /**
     * Enable flash effect
     * */
    fun setPlayFlash(enable: Boolean) {
        playFlash = enable
        // Enabling registers only when attached code paths also allow it (API 21+ and a nonzero
        // flash color); disabling unregisters and clears the flash progress.
        updateFlash(enable)
    }

    /**
     * Set button text
     * */
    fun setText(text: String) {
        this.text = text
        // Recomputes the content size and writes it into layoutParams so a wrap_content button
        // fits the new text.
        measureContent(false)
        postInvalidateView()
    }

    /**
     * Set button text color
     * */
    fun setTextColor(color: Int) {
        this.textColor = color
        postInvalidateView()
    }

    /**
     * Set button text size
     * */
    fun setTextSize(size: Float) {
        this.textSize = size
        measureContent(false)
        postInvalidateView()
    }

    /**
     * Schedules the redraw for the next animation frame and can be called from the animator
     * callbacks.
     */
    private fun postInvalidateView() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * Start press animation
     * */
    private fun animatePress(enter: Boolean) {
        // With no base strip there is nothing to move, so pressDepth stays at its current value.
        if (pressSpace == 0f) {
            return
        }
        // Skips restarting when the face is already at its target, so a repeated DOWN or UP does
        // not restart the animation.
        if ((enter && pressDepth == 1f) || !enter && pressDepth == 0f) {
            return
        }
        // Cancelled before replacing so two animators never write pressDepth at the same time.
        pressAnimator?.cancel()
        pressAnimator?.removeAllUpdateListeners()
        // Starting from the current depth keeps a reversal smooth: releasing at depth 0.4 animates
        // 0.4 to 0 over pressDuration, not 1 to 0.
        pressAnimator = ValueAnimator.ofFloat(pressDepth, if (enter) 1f else 0f)
        pressAnimator?.apply {
            duration = pressDuration
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation: ValueAnimator ->
                pressDepth = animation.animatedValue as Float
                // The listener gets the offset in px; for example depth 0.5 with pressSpace 6
                // reports 3.
                radiusListener?.onProgress(pressDepth * pressSpace)
                postInvalidateView()
            }
            start()
        }
    }

    /**
     * Start ripple animation
     * */
    private fun startRipple(from: Float, duration: Long, onEnd: (() -> Unit)?) {
        // Without a press color no ripple is drawn, and rippleScale stays at 0, so the flash keeps
        // drawing.
        if (pressColor == 0) {
            return
        }
        rippleAlpha = 1f
        // Listeners are removed before cancel because cancelling an Animator calls onAnimationEnd,
        // which would otherwise run the old onEnd, such as a fade-out, in the middle of the new
        // ripple.
        rippleAnimator?.let {
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
        }
        // Animates the scale from the given start to 1, which is full coverage of the farthest
        // point.
        rippleAnimator = ValueAnimator.ofFloat(from, 1f).apply {
            setDuration(duration)
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                rippleScale = animation.animatedValue as Float
                postInvalidateView()
            }
            addListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Runs only when this animator ends; a later startRipple removes this listener
                    // before cancelling.
                    onEnd?.invoke()
                }
            })
            start()
        }
    }

    /**
     * Draw the shadow layer below the button face
     * */
    private fun drawBase(canvas: Canvas, paint: Paint, color: Int) {
        paint.color = color
        // Same radius as the face, so the base peeks out below with matching corners.
        val radius: Float = getRadius()
        // The base spans from pressSpace to the bottom; for example, with height 80 and pressSpace
        // 6 it covers y 6 to 80.
        val rect = RectF(0f, pressSpace, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * Auto radius makes the face a pill: width 200, height 80 and pressSpace 6 give (80 - 6) / 2 =
     * 37.
     */
    private fun getRadius() =
            if (autoRadius) (Math.min(width.toFloat(), height.toFloat()) - pressSpace) / 2
            else fixedRadius

    /**
     * Draw the button face, shifted down by the press depth
     * */
    private fun drawShadow(canvas: Canvas, paint: Paint, color: Int) {
        val radius: Float = getRadius()
        paint.color = color
        // The face is always height - pressSpace tall and moves down by pressDepth * pressSpace:
        // with height 80 and pressSpace 6 it covers 0 to 74 at rest and 6 to 80 fully pressed,
        // which hides the base.
        val rect = RectF(
                0f,
                pressDepth * pressSpace,
                width.toFloat(),
                pressDepth * pressSpace + (height - pressSpace)
        )
        canvas.drawRoundRect(rect, radius, radius, paint)
    }

    /**
     * Draw drawable and text centered on the button face
     * */
    private fun drawContent(canvas: Canvas, paint: Paint) {
        when {
            // Drawable and text sit side by side as one centered group: drawable, then
            // drawablePadding, then the text.
            drawableId != 0 && !TextUtils.isEmpty(text) -> {
                paint.getTextBounds(text, 0, text.length, textBounds)
                val bitmap = BitmapLoader.create(context)
                        .withPath(drawableId).load()
                // For example, a 24 px bitmap, 8 px padding and 60 px text give a 92 px group.
                val width = bitmap!!.width.toFloat() + drawablePadding + textBounds.width().toFloat()
                // On a 200 px view the group starts at (200 - 92) / 2 = 54, and the text center
                // lands at 54 + 24 + 8 + 30 = 116, because textAlign is CENTER.
                val left = (this.width - width) / 2
                canvas.drawBitmap(
                        bitmap,
                        left,
                        pressDepth * pressSpace + (height - pressSpace - bitmap.height) / 2,
                        null
                )
                // Vertical center of the face at its current press offset, so the label moves down
                // with the face.
                val rY = pressDepth * pressSpace + (height - pressSpace) / 2
                canvas.drawText(
                        text,
                        left + bitmap.width + drawablePadding + textBounds.width() / 2f,
                        PaintMetrics.centerBaseline(paint, rY),
                        paint
                )
            }
            // Drawable only: the bitmap is centered horizontally and centered vertically on the
            // moving face.
            drawableId != 0 -> {
                val bitmap: Bitmap = BitmapLoader.create(context).withPath(drawableId).load()!!
                canvas.drawBitmap(bitmap, (width - bitmap.width) / 2f,
                        pressDepth * pressSpace + (height - pressSpace - bitmap.height) / 2,
                        null
                )
            }
            !TextUtils.isEmpty(text) -> {
                paint.getTextBounds(text, 0, text.length, textBounds)
                // Because the paint is center aligned this is just width / 2; for example, with
                // width 200 and text 60 it is 70 + 30 = 100.
                val rX = (width - textBounds.width()) / 2f + textBounds.width() / 2f
                val rY = pressDepth * pressSpace + (height - pressSpace) / 2
                canvas.drawText(text, rX, PaintMetrics.centerBaseline(paint, rY), paint)
            }
        }
    }

    /**
     * Fade out the ripple at release time
     * */
    private fun animateRippleOut() {
        // Nothing to fade if the ripple is off or already faded.
        if (pressColor == 0 || rippleAlpha == 0f) {
            return
        }
        val animator = ValueAnimator.ofFloat(1f, 0f)
        // Stored in rippleAnimator so a new touch's startRipple cancels this fade, after removing
        // its listeners so the scale reset below is skipped.
        rippleAnimator = animator
        animator.setDuration(80L)
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { value: ValueAnimator ->
            rippleAlpha = value.animatedValue as Float
            postInvalidateView()
        }
        animator.addListener(object : SimpleAnimatorListener() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Resetting the scale stops drawButton from drawing the ripple and lets the flash
                // draw again.
                rippleScale = 0f
            }
        })
        animator.start()
    }

    /**
     * Init paints
     * */
    private fun initPaints() {
        // Text alignment is CENTER, so drawContent passes the horizontal center of the text as x,
        // not its left edge.
        shapePaint.strokeCap = Paint.Cap.ROUND
        shapePaint.color = buttonColor
        shapePaint.style = Paint.Style.FILL
        textPaint.strokeCap = Paint.Cap.ROUND
        textPaint.isFakeBoldText = textBold
        textPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * Read xml attributes
     * */
    private fun readAttributes(attrs: AttributeSet?) {
        // Without attrs, as when built from code with null, the field defaults stay in place.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaButton)
            layoutWidth = typedArray.getLayoutDimension(
                    R.styleable.FaButton_android_layout_width, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutHeight = typedArray.getLayoutDimension(
                    R.styleable.FaButton_android_layout_height, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The XML integer is in milliseconds.
            pressDuration = typedArray.getInteger(R.styleable.FaButton_press_duration, 100).toLong()
            pressSpace = typedArray.getDimension(R.styleable.FaButton_press_space, 6f)
            pressColor = typedArray.getColor(R.styleable.FaButton_press_color, 0)
            buttonColor = typedArray.getColor(R.styleable.FaButton_button_color, Color.WHITE)
            shadowColor = typedArray.getColor(R.styleable.FaButton_button_shadow_color, Color.GRAY)
            fixedRadius = typedArray.getDimension(R.styleable.FaButton_radius, 0f)
            autoRadius = typedArray.getBoolean(R.styleable.FaButton_auto_radius, true)
            flashColor = typedArray.getColor(R.styleable.FaButton_flash_color, 0)
            playFlash = typedArray.getBoolean(R.styleable.FaButton_play_flash, false)
            canClick = typedArray.getBoolean(R.styleable.FaButton_can_click, true)
            text = typedArray.getString(R.styleable.FaButton_text) ?: ""
            textColor = typedArray.getColor(R.styleable.FaButton_text_color, Color.BLACK)
            textSize = typedArray.getDimension(R.styleable.FaButton_text_size, 10f)
            textBold = typedArray.getBoolean(R.styleable.FaButton_text_bold, false)
            drawablePadding = typedArray.getDimension(R.styleable.FaButton_drawable_Padding, 0f)
            // 0 means no drawable; drawContent and measureContent both treat 0 as absent.
            drawableId = typedArray.getResourceId(R.styleable.FaButton_drawable, 0)
            gravity = typedArray.getString(R.styleable.FaButton_gravity) ?: "0"
            typedArray.recycle()
        }
    }

    /**
     * Measure content size, unless only measuring it is also applied to the layout params
     * */
    private fun measureContent(apply: Boolean): IntArray {
        // The size and bold flag are applied before getTextBounds so the measured bounds match how
        // drawLabel draws.
        textPaint.textSize = textSize
        textPaint.isFakeBoldText = textBold
        var totalWidth = 0f
        var totalHeight = 0f
        when {
            // Both sides fixed in px: the content is ignored.
            layoutWidth > 0 && layoutHeight > 0 -> {
                totalWidth = layoutWidth.toFloat()
                totalHeight = layoutHeight.toFloat()
            }
            // Neither side wraps, so at least one is MATCH_PARENT and its negative constant is
            // passed through here; onMeasure then replaces it with the spec size.
            layoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT &&
                    layoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT -> {
                totalWidth = layoutWidth.toFloat()
                totalHeight = layoutHeight.toFloat()
            }
            // Both sides wrap: the size is taken from the content plus the view's padding.
            layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT &&
                    layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT -> {
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                when {
                    drawableId != 0 && !TextUtils.isEmpty(text) -> {
                        val drawable = ContextCompat.getDrawable(context, drawableId)
                        var imageWidth = 0f
                        var imageHeight = 0f
                        if (drawable != null) {
                            // For example, a 24x24 drawable, 8 px drawablePadding, 60x14 text
                            // bounds and 10 px padding on each side give a width of 24 + 8 + 60 +
                            // 20 = 112 and a height of max(14, 24) + 20 = 44.
                            imageWidth = drawable.minimumWidth.toFloat() + drawablePadding + 0
                            imageHeight = drawable.minimumHeight.toFloat() + 0
                        }
                        totalWidth =
                                (imageWidth + textBounds.width().toFloat() + paddingLeft + paddingRight)
                        totalHeight =
                                (maxOf(textBounds.height().toFloat(), imageHeight) + paddingTop + paddingBottom).toFloat()
                    }
                    drawableId != 0 -> {
                        val drawable = ContextCompat.getDrawable(context, drawableId)
                        if (drawable != null) {
                            totalWidth =
                                    (drawable.minimumWidth + paddingLeft + paddingRight).toFloat()
                            totalHeight = (drawable.minimumHeight + paddingTop + paddingBottom).toFloat()
                        }
                    }
                    !TextUtils.isEmpty(text) -> {
                        totalHeight =
                                (textBounds.height().toFloat() + paddingTop + paddingBottom + 0f)
                        totalWidth = (textBounds.width().toFloat() + paddingLeft + paddingRight + 0f)
                    }
                }
            }
            layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT -> {
                // Height keeps its fixed or MATCH_PARENT value, and only the width is built from
                // the content.
                totalHeight = layoutHeight.toFloat()
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                when {
                    drawableId != 0 && !TextUtils.isEmpty(text) -> {
                        val drawable = ContextCompat.getDrawable(context, drawableId)
                        if (drawable != null) {
                            totalWidth += drawable.minimumWidth.toFloat() + drawablePadding
                        }
                        totalWidth += (textBounds.width().toFloat() + paddingLeft + paddingRight)
                    }
                    drawableId != 0 -> {
                        val drawable = ContextCompat.getDrawable(context, drawableId)
                        if (drawable != null) {
                            totalWidth += (drawable.minimumWidth.toFloat() + paddingLeft + paddingRight)
                        }
                    }
                    !TextUtils.isEmpty(text) ->
                        totalWidth += (textBounds.width().toFloat() + paddingLeft + paddingRight + 0f)
                }
            }
            layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT -> {
                // Width keeps its fixed or MATCH_PARENT value, and only the height is built from
                // the content; the drawable and text share one row, so the taller of the two
                // counts.
                totalWidth = layoutWidth.toFloat()
                textPaint.getTextBounds(text, 0, text.length, textBounds)
                when {
                    drawableId != 0 && !TextUtils.isEmpty(text) -> {
                        val drawable = ContextCompat.getDrawable(context, drawableId)
                        var fl = 0f
                        if (drawable != null) {
                            fl = drawable.minimumHeight.toFloat()
                        }
                        totalHeight += (maxOf(textBounds.height().toFloat(), fl) + paddingTop + paddingBottom).toFloat()
                    }
                    drawableId != 0 -> {
                        val drawable = ContextCompat.getDrawable(context, drawableId)
                        if (drawable != null) {
                            totalHeight += (drawable.minimumHeight + paddingTop + paddingBottom).toFloat()
                        }
                    }
                    !TextUtils.isEmpty(text) ->
                        totalHeight += (textBounds.height() + paddingTop + paddingBottom).toFloat()
                }
            }
        }
        // When apply is false the measured size is also stored in layoutParams; onMeasure passes
        // true, so measuring never writes to them.
        if (!apply) {
            var params = layoutParams
            if (params == null) {
                params = ViewGroup.LayoutParams(layoutWidth, layoutHeight)
            }
            // Only reassigned when different, so an unchanged size does not request another
            // layout.
            if (params.width != totalWidth.toInt() || params.height != totalHeight.toInt()) {
                params.width = totalWidth.toInt()
                params.height = totalHeight.toInt()
                layoutParams = params
            }
        }
        // The fractional parts are dropped; for example 112.7 becomes 112.
        return intArrayOf(totalWidth.toInt(), totalHeight.toInt())
    }

    /**
     * Draw label according to gravity
     * */
    private fun drawLabel(canvas: Canvas, paint: Paint) {
        // Text settings are applied again before each draw because measureContent also changes
        // textPaint.
        paint.textSize = textSize
        paint.color = textColor
        paint.isFakeBoldText = textBold
        when (gravity) {
            "0" -> drawContent(canvas, paint)
        }
    }

    private val flashBitmap: Bitmap?
        /**
         * Flash stripe clipped to the button face
         * */
        get() {
            var bitmap: Bitmap? = null
            if (width > 0 && height > 0) {
                val shadowPaint = Paint(shapePaint)
                // The mask is the face drawn at its current press offset; its color is irrelevant,
                // since SRC_IN keeps only the mask's alpha.
                val shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val shadowCanvas = Canvas(shadow)
                drawShadow(shadowCanvas, shadowPaint, Color.RED)
                val shape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(shape)
                // The stripe in flashColor is drawn on its own bitmap so it can be clipped to the
                // face.
                drawFlashShape(canvas, shadowPaint, flashColor)
                val flash = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val flashCanvas = Canvas(flash)
                val flashPaint = Paint(shapePaint)
                flashCanvas.save()
                flashCanvas.drawBitmap(shadow, 0f, 0f, flashPaint)
                // With SRC_IN the stripe keeps only the pixels where the face mask is opaque, so
                // nothing spills onto the base strip or the corners.
                flashPaint.xfermode = xfermode
                flashCanvas.drawBitmap(shape, 0f, 0f, flashPaint)
                flashCanvas.restore()
                flashPaint.xfermode = null
                shadow.recycle()
                shape.recycle()
                bitmap = flash
            }
            return bitmap
        }

    /**
     * Ripple circle clipped to the button face
     * */
    private val rippleBitmap: Bitmap?
        get() {
            var bitmap: Bitmap? = null
            if (width > 0 && height > 0) {
                val shadowPaint = Paint(shapePaint)
                val shadow = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val shadowCanvas = Canvas(shadow)
                drawShadow(shadowCanvas, shadowPaint, Color.RED)
                val shape = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val shapeCanvas = Canvas(shape)
                shadowPaint.color = pressColor
                // The farthest of the distances to the left, top, right and face bottom; a touch
                // at (50, 20) on a 200x80 view with pressSpace 6 gives max(50, 20, 150, 54) = 150,
                // so scale 1 reaches the far right edge.
                val maxDx = maxOf(touchX, touchY, width - touchX, height - pressSpace - touchY)
                val radius = rippleScale * maxDx
                shapeCanvas.drawCircle(touchX, touchY, radius, shadowPaint)
                val ripple = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                val rippleCanvas = Canvas(ripple)
                val ripplePaint = Paint(shapePaint)
                rippleCanvas.save()
                rippleCanvas.drawBitmap(shadow, 0f, 0f, ripplePaint)
                // SRC_IN clips the circle to the face's rounded shape, including the corners.
                ripplePaint.xfermode = xfermode
                rippleCanvas.drawBitmap(shape, 0f, 0f, ripplePaint)
                rippleCanvas.restore()
                ripplePaint.xfermode = null
                shadow.recycle()
                shape.recycle()
                bitmap = ripple
            }
            return bitmap
        }

    /**
     * Draw the slanted flash stripe at the current progress
     * */
    private fun drawFlashShape(canvas: Canvas, paint: Paint, color: Int) {
        // The stripe is a parallelogram one quarter of the width wide, with its top edge shifted
        // right of its bottom edge.
        val shapeWidth = width / 4f
        val path = Path()
        // The sweep spans width + shapeWidth, so the stripe enters from the left and fully exits
        // on the right: at width 200, progress 0 puts the top edge at 0 to 50 and the bottom at
        // -50 to 0; progress 1 puts the top at 250 and the bottom at 200 to 250, all off the face.
        val left = flashProgress * (width + shapeWidth)
        path.moveTo(left, pressDepth * pressSpace)
        path.lineTo(left + shapeWidth, pressDepth * pressSpace)
        // The stripe follows the face's vertical extent at the current press offset.
        path.lineTo(left, pressDepth * pressSpace + (height - pressSpace))
        path.lineTo(left - shapeWidth, pressDepth * pressSpace + (height - pressSpace))
        path.close()
        paint.color = color
        canvas.drawPath(path, paint)
    }

    companion object {

        /**
         * Checked once per process; below API 21 updateFlash does nothing.
         */
        private val isLollipop = Build.VERSION.SDK_INT >= 21
        /**
         * Process-wide map holding one registry per context hash code, shared by every FaButton
         * created with that context.
         */
        private val bindings = hashMapOf<Int, FaButtonRegistry>()

        private fun findOrCreate(context: Context, faButton: FaButton) {
            // Buttons created with the same context, or any context with the same hash code, go
            // into the same registry.
            var activityReference: FaButtonRegistry? = bindings[context.hashCode()]
            if (activityReference == null) {
                activityReference = FaButtonRegistry()
                bindings[context.hashCode()] = activityReference
            }
            activityReference.addButton(faButton)
        }

    }


}
