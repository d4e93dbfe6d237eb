/*
 * Renders a tab title that grows and changes colour as a progress value goes from 0 to 1. The text
 * is drawn once at maxTextSize, centred, into an offscreen bitmap the size of the view, as two
 * overlaid copies: default colour fading out and select colour fading in. onDraw then scales that
 * bitmap with a matrix pivoted on the text anchor, from minTextSize / maxTextSize up to full size.
 * setProgress re-renders, and so does a change of view size at layout. The title, colour and size
 * setters only store values until one of those happens.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import com.zaldelia.utils.BitmapUtils
import com.zaldelia.utils.ScreenUtils

class TextVariableView : View {

    private var bitmap: Bitmap? = null
    private var bitmapCanvas: Canvas? = null
    /**
     * Adds anti-aliasing and bitmap filtering to the target canvas so the scaled bitmap is
     * smoothed.
     */
    private var drawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var title: String = ""
    private var maxTextSize: Float = ScreenUtils.dp2px(20f).toFloat()
    private var minTextSize = 0f

    @ColorInt
    private var selectColor: Int = Color.BLACK

    @ColorInt
    private var defaultColor: Int = Color.parseColor("#808080")
    private val scaleMatrix = Matrix()

    private var progress = 0f
    /**
     * Opacity taken from the top byte of each colour. It is multiplied by the progress weight,
     * because setting the paint colour resets its alpha.
     */
    private var defaultAlpha = 255
    private var selectAlpha = 255

    /**
     * minTextSize is set to 12dp here.
     */
    constructor(context: Context) : super(context) {
        minTextSize = ScreenUtils.dp2px(12f).toFloat()
        initPaint()
    }

    private fun ensureBitmap() {
        // A view with zero width or height gets no bitmap. The bitmap is recreated only when it is
        // invalid or its size differs from the view's, and the title is then drawn into it
        // immediately.
        if (width <= 0 || height <= 0) return
        if (!BitmapUtils.isValid(bitmap) || width != bitmap?.width || height != bitmap?.height) {
            BitmapUtils.recycleAll(bitmap)
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            bitmapCanvas = Canvas(bitmap!!)
            redrawTitle()
        }
    }

    private fun initPaint() {
        textPaint.strokeCap = Paint.Cap.ROUND
        textPaint.style = Paint.Style.FILL
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = maxTextSize
        textPaint.isFakeBoldText = true
    }

    private fun drawTitle() {
        bitmapCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        textPaint.color = defaultColor
        // Both copies share the same anchor: horizontally centred, with the baseline at three
        // quarters of the height. At progress 0.25 and full alphas, the default copy gets 191 and
        // the select copy 63.
        textPaint.alpha = (defaultAlpha * (1 - progress)).toInt()
        // Before the first layout, bitmapCanvas is null, so the draw calls are skipped and their
        // bitmap!! arguments are never evaluated.
        bitmapCanvas?.drawText(title, bitmap!!.width / 2.0f, bitmap!!.height * 3 / 4.0f, textPaint)
        textPaint.color = selectColor
        textPaint.alpha = (selectAlpha * progress).toInt()
        bitmapCanvas?.drawText(title, bitmap!!.width / 2.0f, bitmap!!.height * 3 / 4.0f, textPaint)
    }

    private fun redrawTitle() {
        drawTitle()
        updateScaleMatrix()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun updateScaleMatrix() {
        // The scale interpolates from min / max to 1: with 12 and 20 it is 0.6 at progress 0, 0.8
        // at 0.5 and 1 at 1. The pivot is the text anchor, so the title grows around its baseline
        // centre.
        val scale = minTextSize / maxTextSize + (1.0f - minTextSize / maxTextSize) * progress
        scaleMatrix.setScale(scale, scale, width / 2.0f, height * 3 / 4.0f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!BitmapUtils.isValid(bitmap)) return
        canvas?.drawFilter = drawFilter
        canvas?.drawBitmap(bitmap!!, scaleMatrix, null)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        ensureBitmap()
    }

    fun setMaxStateTextSize(maxTextSize: Float) {
        this.maxTextSize = maxTextSize
        // The new size reaches the bitmap only on the next redraw, through setProgress or a size
        // change at layout.
        textPaint.textSize = maxTextSize
    }

    fun setMinStateTextSize(minTextSize: Float) {
        this.minTextSize = minTextSize
    }

    fun setProgress(progress: Float) {
        this.progress = progress
        redrawTitle()
    }

    fun setTextDefaultColor(@ColorInt defaultColor: Int) {
        this.defaultColor = defaultColor
        // The alpha is the colour's top byte: 0x80FF0000 gives 128. The new colour is not drawn
        // until the next redraw.
        defaultAlpha = defaultColor shr 24 and 0xFF
    }

    fun setTextSelectColor(@ColorInt textColor: Int) {
        this.selectColor = textColor
        selectAlpha = textColor shr 24 and 0xFF
    }

    fun setTitle(title: String) {
        this.title = title
    }

    companion object {

        private val defaultPadding = ScreenUtils.dp2px(6f)
    }
}
