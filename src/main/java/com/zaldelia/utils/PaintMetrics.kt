package com.zaldelia.utils

import android.graphics.Paint

/**
 * Paint 相关的纯计算工具。
 */
object PaintMetrics {

    /**
     * 计算把文本**垂直居中**于 [centerY] 处的 baseline。
     *
     * baseline = centerY - (bottom - ascent) / 2 - ascent
     */
    fun centerBaseline(paint: Paint, centerY: Float): Float {
        val metrics = paint.fontMetrics
        // Example: centerY 50, ascent -30 and bottom 10 give 50 - 20 + 30 = 60.
        return centerY - (metrics.bottom - metrics.ascent) / 2 - metrics.ascent
    }
}
