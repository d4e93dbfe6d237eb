/*
 * Draws a circle filled from the bottom by two translucent waves up to the current progress, with
 * the whole percentage as a label. onLayout sets the bounds, diameter and circle path that onDraw
 * needs. onDraw clips the waves to the circle in an offscreen layer and draws the text over them.
 * setProgress animates progress over one second, redrawing every frame.
 */
package com.zaldelia.lib.ui.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.ColorInt

import com.zaldelia.utils.ColorUtils
import com.zaldelia.utils.ScreenUtils

import kotlin.math.min

class WaveProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs, 0) {

    companion object {
        /**
         * Gap between the view edge and the circle on each side, 18dp on tablets and 12dp
         * otherwise.
         */
        private val padding = ScreenUtils.dp2px(if (ScreenUtils.isTablet()) 18F else 12F).toFloat() // 空边
        private val inset = ScreenUtils.dp2px(0F).toFloat() // 空边
        private val translateY = ScreenUtils.dp2px(2F).toFloat() // y轴偏移
    }

    private var radius: Float = 0F // 圆形半径
    /**
     * Smaller side of bounds; the wave size and the waterline are derived from it.
     */
    private var diameter: Float = 0F // 圆形直径

    private var animator: ValueAnimator? = null
    /**
     * Filled fraction; setProgress does not clamp it, so values outside 0..1 push the waterline
     * outside the circle.
     */
    private var progress: Float = 0F
    private var waveShift: Float = 0F
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val bounds: RectF = RectF()
    private val circlePath = Path()

    private var waveColor = Color.WHITE

    init {
        // 关闭图层硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        paint.apply {
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            textSize = ScreenUtils.dp2px(11F).toFloat()
        }
    }

    /**
     * 绘制进度文字
     */
    private fun drawProgressText(canvas: Canvas, paint: Paint) {
        // Truncates: progress 0.456 shows 45%.
        val progressText = "${(progress * 100).toInt()}%"
        val progressTextHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        paint.color = Color.BLACK
        // The baseline works out to height / 2 + fontMetrics.bottom, e.g. 53 for height 100 and
        // bottom 3.
        canvas.drawText(progressText, width / 2F, (height + progressTextHeight) / 2 + (paint.fontMetrics.bottom + paint.fontMetrics.top) / 2, paint)
    }

    /**
     * 直道水流
     */
    private fun getPath(): Path {
        val path = Path()
        path.reset()
        // Four quadTo segments of diameter / 2 each span 2 × diameter, running from one diameter
        // left of the circle to its right edge at waveShift 0; crests reach waveHeight / 2 from
        // top.
        val halfWaveLen = diameter / 4F
        val waveHeight = diameter / 12F
        val left = (width - diameter) / 2F - diameter + waveShift
        // With height 144 and diameter 120 the circle bottom is 132, so progress 0, 0.5 and 1 put
        // the waterline at 124, 69 and 14.
        val top = (height + diameter) / 2F - diameter / 15F - progress * (diameter - waveHeight)
        path.moveTo(left, top)
        path.quadTo(left + halfWaveLen, top + waveHeight, left + 2 * halfWaveLen, top)
        path.quadTo(left + 3 * halfWaveLen, top - waveHeight, left + 4 * halfWaveLen, top)
        path.quadTo(left + 5 * halfWaveLen, top + waveHeight, left + 6 * halfWaveLen, top)
        path.quadTo(left + 7 * halfWaveLen, top - waveHeight, left + 8 * halfWaveLen, top)
        path.lineTo((width + diameter) / 2F, height.toFloat())
        path.lineTo((width - diameter) / 2F, height.toFloat())
        path.close()
        return path
    }

    /**
     * 第二条水流
     */
    private fun getPathTwo(): Path {
        val path = Path()
        path.reset()
        val halfWaveLen = diameter / 4F
        val waveHeight = diameter / 14F
        // Shifted diameter / 5 to the left and given flatter crests, so the two waves are out of
        // step.
        val left = (width - diameter) / 2F - diameter + waveShift - diameter / 5F
        val top = (height + diameter) / 2F - diameter / 15F - progress * (diameter - waveHeight)
        path.moveTo(left, top)
        path.quadTo(left + halfWaveLen, top + waveHeight, left + 2 * halfWaveLen, top)
        path.quadTo(left + 3 * halfWaveLen, top - waveHeight, left + 4 * halfWaveLen, top)
        path.quadTo(left + 5 * halfWaveLen, top + waveHeight, left + 6 * halfWaveLen, top)
        path.quadTo(left + 7 * halfWaveLen, top - waveHeight, left + 8 * halfWaveLen, top)
        path.lineTo((width + diameter) / 2F, height.toFloat())
        path.lineTo((width - diameter) / 2F, height.toFloat())
        path.close()
        return path
    }

    /**
     * 绘制进度背景
     */
    private fun drawWave(canvas: Canvas, paint: Paint) {
        paint.color = Color.WHITE
        // The opaque circle drawn first is the destination; SRC_ATOP then paints the waves only
        // where it has pixels.
        val layer = canvas.saveLayer(0F, 0F, width / 1F, height / 1F, null, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(circlePath, paint)
        // xfermod
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        paint.color = ColorUtils.withAlpha(waveColor, 200)
        canvas.drawPath(getPath(), paint)
        paint.color = ColorUtils.withAlpha(waveColor, 120)
        canvas.drawPath(getPathTwo(), paint)
        // The xfermode is cleared next because the same paint draws the text.
        canvas.restoreToCount(layer)
        // reset xfermode
        paint.xfermode = null
    }

    /**
     * 缩放圆形路径
     */
    private fun scaleCirclePath() {
        if (circlePath.isEmpty || bounds.isEmpty) {
            return
        }
        val originBounds = RectF()
        circlePath.computeBounds(originBounds, false)
        val matrix = Matrix()
        matrix.setTranslate(bounds.centerX() - originBounds.centerX(), bounds.centerY() - originBounds.centerY())
        // A uniform scale keeps the circle round: bounds of 200 × 120 give a 200-wide circle,
        // scale 0.6 and radius 60, matching diameter / 2.
        val scale = min((bounds.width() / originBounds.width()), (bounds.height() / originBounds.height()))
        matrix.postScale(scale, scale, bounds.centerX(), bounds.centerY())
        circlePath.transform(matrix)
    }

    override fun onDraw(canvas: Canvas) {
        if (bounds.isEmpty) {
            return
        }
        canvas.translate(0F, translateY)
        drawWave(canvas, paint)
        drawProgressText(canvas, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (width > 0) {
            // If the view is too small for the padding, bounds is empty and onDraw draws nothing.
            bounds.set(inset + padding, inset + padding, width - inset - padding, height - inset - padding)
            diameter = min(bounds.width(), bounds.height())
            radius = diameter / 2F

            circlePath.apply {
                reset()
                addCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2F, Path.Direction.CW)
            }
            scaleCirclePath()
        }
    }

    fun setProgress(value: Float) {
        // Cancelling first means the new run starts from the progress where the old one stopped.
        if (animator != null && animator!!.isRunning) animator!!.cancel()
        val offset = value - this.progress
        val start = this.progress
        // A single value animates from 0 to offset, so a move from 0.2 to 0.8 reaches 0.5 after
        // 500 ms.
        animator = ValueAnimator.ofFloat(offset)
        animator!!.duration = 1000
        animator!!.interpolator = LinearInterpolator()
        animator!!.addUpdateListener { animation ->
            progress = start + (animation.animatedValue as Float)
            postInvalidateOnAnimation()
        }
        animator!!.start()
    }

    /**
     * Stored without invalidate; the new color shows on the next redraw.
     */
    fun setWaveColor(@ColorInt color: Int) {
        waveColor = color
    }
}
