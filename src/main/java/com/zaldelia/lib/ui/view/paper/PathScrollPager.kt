/*
 * Draws a filled pill shape, two circles joined by a rectangle, that slides between the custom
 * views of TabLayout tabs as a ViewPager scrolls. setupWithViewPager registers a page change
 * listener. On every scroll frame it blends the centred x of the current and next tabs, rebuilds
 * the pill at that window x, shifts it into this view's coordinates, and posts a redraw. The
 * pill's height is the view height minus top and bottom padding, and its width comes only from
 * setPathWidth.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

class PathScrollPager : View {

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null

    private var indicatorX: Float = 0.toFloat()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    /**
     * Inset of the pill from the top and bottom of the view: 8dp on tablets, 5dp otherwise.
     */
    private var pathPadding: Float = if (ScreenUtils.isTablet()) ScreenUtils.dp2px(8f).toFloat() else ScreenUtils.dp2px(5f).toFloat()
    /**
     * Stays 0 until setPathWidth is called.
     */
    private var pathWidth = 0f

    @ColorInt
    private var pathColor = Color.RED

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = pathColor
        paint.style = Paint.Style.FILL
    }

    /**
     * 视图重绘
     */
    private fun postRedraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun updatePath(x: Float) {
        path.reset()
        val rectHeight = height.toFloat()
        // The end circles span the padded height: a view 40 px high with 5 px padding gives radius
        // 15. The circles are centred at x + 15 and x + pathWidth - 15 on y = 20, and the
        // rectangle between them runs from y 5 to 35.
        val radius = (rectHeight - pathPadding * 2) / 2f
        path.addCircle(x + radius, radius + pathPadding, radius, Path.Direction.CW)
        path.addCircle(x + pathWidth - radius, radius + pathPadding, radius, Path.Direction.CW)
        path.addRect(x + radius, pathPadding, x + pathWidth - radius, height - pathPadding, Path.Direction.CW)
        // x is a window x: this view's own window x is taken off to draw on its canvas.
        val ownLocations = intArrayOf(0, 0)
        getLocationInWindow(ownLocations)
        path.offset(-ownLocations[0].toFloat(), 0f)
    }

    private fun addScrollListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val currentTab = tabLayout.getTabAt(position)?.customView
                if (currentTab != null) {
                    val nextTab = tabLayout.getTabAt(position + 1)?.customView
                    val selectTabLocations = intArrayOf(0, 0)
                    currentTab.getLocationInWindow(selectTabLocations)
                    // With offset 0 the pill is centred under the tab at position; otherwise it is
                    // a linear blend weighted by positionOffset.
                    indicatorX = if (positionOffset == 0.0f) {
                        selectTabLocations[0].toFloat() + (currentTab.width - pathWidth) / 2
                    } else {
                        val nextLocations = intArrayOf(0, 0)
                        nextTab?.getLocationInWindow(nextLocations)
                        val fromX = selectTabLocations[0].toFloat() + (currentTab.width - pathWidth) / 2.0f
                        // With no following tab, toX equals fromX, so the pill stays under the
                        // last tab.
                        val toX = if (nextTab != null) nextLocations[0] + (nextTab.width - pathWidth) / 2.0f else fromX
                        val positionOffsetSumX = fromX * (1.0f - positionOffset)
                        positionOffsetSumX + toX * positionOffset
                    }
                    updatePath(indicatorX)
                    postRedraw()
                }
            }

            override fun onPageSelected(position: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (path.isEmpty) return
        canvas.drawPath(path, paint)
    }

    fun setPathColor (@ColorInt pathColor: Int) {
        this.pathColor = pathColor
        paint.color = pathColor
    }

    fun setPathTopAndBottomPadding (pathPadding: Float) {
        // Stored only; the new padding is used at the next scroll frame's updatePath, with no
        // redraw of its own.
        this.pathPadding = pathPadding
    }

    fun setPathWidth (pathWidth: Float) {
        // Stored only, like the padding, and takes effect when the pager next reports a scroll.
        this.pathWidth = pathWidth
    }

    /**
     * Only the page change listener is registered; the stored tabLayout and viewPager fields are
     * not read elsewhere in this class.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        addScrollListener(tabLayout, viewPager)
    }
}
