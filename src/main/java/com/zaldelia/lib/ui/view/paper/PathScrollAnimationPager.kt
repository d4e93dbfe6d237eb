/*
 * Draws a short curved stroke under the custom view of the selected TabLayout tab and moves it as
 * a ViewPager pages or the tab strip scrolls. setupWithViewPager wires three inputs: a touch
 * listener on the pager, a scroll-changed listener on the tab layout's view tree, and a page
 * change listener. Each input computes the window x that centres the stroke under a tab, stores it
 * in indicatorX, rebuilds the path and posts a redraw. When paging starts, the curve depth
 * animates to zero so the stroke flattens. On idle or finger lift it animates back to pathHeight.
 */
package com.zaldelia.lib.ui.view.paper

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

class PathScrollAnimationPager : View {

    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var animator: ValueAnimator? = null
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var scrollObserver: ViewTreeObserver? = null

    /**
     * viewpager滚动状态
     */
    private var pageScrollState = ViewPager.SCROLL_STATE_IDLE
    /**
     * When true, onPageScrolled stops moving the stroke and the view-tree scroll listener
     * positions it instead. It is set in onPageSelected when the previously selected tab lies
     * outside this view's width, and cleared when the pager goes idle.
     */
    private var scrolling = false
    /**
     * Index of the page selected last; onPageSelected reads it before overwriting it, so there it
     * still names the page being left.
     */
    private var currentPage = 0

    /**
     * 暂存于坐标X
     */
    private var indicatorX: Float = 0.toFloat()

    /**
     * 路径y坐标
     */
    private var pathY = 0f

    /**
     * 画笔
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * 路径
     */
    private val path = Path()

    /**
     * 线宽
     */
    private var strokeWidth: Float = ScreenUtils.dp2px(3f).toFloat()

    /**
     * 线条整体宽度
     */
    private var pathWidth: Float = ScreenUtils.dp2px(25f).toFloat()
    /**
     * Resting depth of the curve; curveDepth is animated between 0 and this value.
     */
    private var pathHeight: Float = ScreenUtils.dp2px(6f).toFloat()
    /**
     * Offset of the quadratic control point below pathY. A quadratic Bézier's midpoint sits at a
     * quarter of the summed y's, so the stroke sags curveDepth / 2: 6dp gives a 3dp dip, and 0
     * gives a straight line.
     */
    private var curveDepth: Float = pathHeight

    /**
     * Kept in step with the paint only through setLineColor; initPaint sets the paint to black
     * directly.
     */
    @ColorInt
    private var lineColor = Color.BLACK

    /**
     * The only constructor takes an AttributeSet, so the view is built from layout inflation or
     * with explicit attributes.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs, 0) {
        initPaint()
    }

    /**
     * 视图重绘
     */
    private fun postRedraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 清除动画
     */
    private fun clearAnimator() {
        // Detaches the update listeners before cancelling, so the old animator stops writing
        // curveDepth before a new one is assigned to the same field.
        if (animator != null) {
            animator!!.removeAllUpdateListeners()
            animator!!.cancel()
        }
    }

    /**
     * Builds one quadratic curve from x to x + pathWidth at height pathY, with its control point
     * at the horizontal middle and curveDepth lower.
     */
    private fun updatePath(x: Float) {
        path.reset()
        path.moveTo(x, pathY)
        path.quadTo(x + pathWidth / 2, pathY + curveDepth, x + pathWidth, pathY)
        // x is a window x: this view's own window x is taken off to draw on its canvas.
        val ownLocations = intArrayOf(0, 0)
        getLocationInWindow(ownLocations)
        path.offset(-ownLocations[0].toFloat(), 0f)
    }

    private fun addScrollListener(tabLayout: TabLayout, viewPager: ViewPager) {
        scrollListener = object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                // During a drag or settle, onPageScrolled owns the position. This listener only
                // moves the stroke when the pager is idle or the scrolling flag hands control to
                // it, for example when the tab strip itself is scrolled.
                if (pageScrollState == ViewPager.SCROLL_STATE_IDLE || scrolling) {
                    val currentTabView = tabLayout.getTabAt(viewPager.currentItem)?.customView
                    if (currentTabView != null) {
                        val locations = intArrayOf(0, 0)
                        currentTabView.getLocationInWindow(locations)
                        // Centres the stroke under the tab: a tab at window x 200 that is 100 px
                        // wide, with pathWidth 25 px, gives 200 + 37.5 = 237.5.
                        val x = locations[0].toFloat() + (currentTabView.width - pathWidth) / 2.0f
                        indicatorX = x
                        updatePath(indicatorX)
                        postRedraw()
                    }
                }
            }
        }
        attachScrollListener()
    }

    private fun attachScrollListener() {
        // Does nothing before setupWithViewPager has created the listener. It removes any earlier
        // registration first, so reattaching never registers the same listener twice.
        val listener = scrollListener ?: return
        removeScrollListener()
        scrollObserver = tabLayout?.viewTreeObserver
        scrollObserver?.addOnScrollChangedListener(listener)
    }

    private fun removeScrollListener() {
        val listener = scrollListener ?: return
        // A ViewTreeObserver that is no longer alive cannot be used, so removal falls back to the
        // tab layout's current observer.
        val observer = scrollObserver?.takeIf { it.isAlive } ?: tabLayout?.viewTreeObserver
        observer?.removeOnScrollChangedListener(listener)
        scrollObserver = null
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewPagerEvent(viewPager: ViewPager) {
        // Every pager touch is also fed to this view's own onTouchEvent. Returning false leaves
        // the ViewPager to handle the touch normally.
        viewPager.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                onTouchEvent(event)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_DOWN -> {
                    }

                    // 150 ms after the finger lifts, any running curve animation is cancelled and
                    // the depth is restored. This also covers a touch that never started a page
                    // scroll.
                    MotionEvent.ACTION_UP -> postDelayed(object : Runnable {
                        override fun run() {
                            clearAnimator()
                            animateCurveBack()
                        }

                    }, 150L)
                }
                return false
            }
        })
    }

    private fun addPageListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // While the flag is set, the pager's offsets are ignored. The tab strip may still
                // be moving, and the scroll listener tracks the selected tab instead.
                if (scrolling) return
                val currentTab = tabLayout.getTabAt(position)?.customView
                if (currentTab != null) {
                    val nextTab = tabLayout.getTabAt(position + 1)?.customView
                    val selectTabLocations = intArrayOf(0, 0)
                    currentTab.getLocationInWindow(selectTabLocations)
                    // At offset 0 the stroke sits exactly under the tab at position.
                    if (positionOffset == 0.0f) {
                        indicatorX = selectTabLocations[0].toFloat() + (currentTab.width - pathWidth) / 2
                    } else {
                        // The last page has no following tab, so a non-zero offset leaves the
                        // stroke where it is.
                        if (nextTab == null) return
                        val nextLocations = intArrayOf(0, 0)
                        nextTab?.getLocationInWindow(nextLocations)
                        val fromX = selectTabLocations[0] + (currentTab.width - pathWidth) / 2.0f
                        val toX = nextLocations[0] + (nextTab!!.width - pathWidth) / 2.0f
                        // Linear blend between the two tab centres: fromX 100, toX 300 and offset
                        // 0.25 give 75 + 75 = 150.
                        indicatorX = toX * positionOffset + (1.0f - positionOffset) * fromX
                    }
                    updatePath(indicatorX)
                    postRedraw()
                }
            }

            override fun onPageSelected(position: Int) {
                val currentTab = tabLayout.getTabAt(currentPage)?.customView
                if (currentTab != null) {
                    val selectTabLocations = intArrayOf(0, 0)
                    currentTab.getLocationInWindow(selectTabLocations)
                    val x = selectTabLocations[0]
                    // The window x of the tab being left is compared against this view's width. A
                    // tab to the left of 0 or past the width makes the scroll listener take over
                    // until idle.
                    if (x < 0 || x > width) {
                        scrolling = true
                    }
                }
                currentPage = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // The stroke is repositioned under the current item's tab once, after the
                        // handover to the scroll listener ends.
                        if (scrolling) {
                            scrolling = false
                            val currentTabView = tabLayout.getTabAt(viewPager.currentItem)?.customView
                            if (currentTabView != null) {
                                val locations = intArrayOf(0, 0)
                                currentTabView.getLocationInWindow(locations)
                                indicatorX = locations[0].toFloat() + (currentTabView.width - pathWidth) / 2.0f
                            }
                        }
                        clearAnimator()
                        animateCurveBack()
                        // pageScrollState returns to idle only 60 ms later, so scroll-changed
                        // events in that window still do not move the stroke.
                        postDelayed(object : Runnable {
                            override fun run() {
                                pageScrollState = ViewPager.SCROLL_STATE_IDLE
                            }
                        }, 60)
                    }
                    ViewPager.SCROLL_STATE_DRAGGING, ViewPager.SCROLL_STATE_SETTLING -> {
                        clearAnimator()
                        animateCurveOut()
                        // The state is stored after the flatten starts; the scroll listener reads
                        // it to stay quiet while the pager moves.
                        pageScrollState = state
                    }
                }
            }

        })
    }

    /**
     * Flattens over 60 ms from whatever depth the curve has now. A half-restored depth of 3 goes 3
     * → 0, and a depth already at 0 starts nothing.
     */
    private fun animateCurveOut() {
        val depth = curveDepth
        if (depth == 0.0f) return
        animator = ValueAnimator.ofFloat(0f, depth)
        animator?.run {
            duration = 60
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator -> // 获取改变后的值
                curveDepth = (depth - (valueAnimator.animatedValue as Float))
                updatePath(indicatorX)
                postRedraw()
            }
            start()
        }
    }

    private fun animateCurveBack() {
        // Restores the resting depth linearly over 200 ms from the current depth, and starts
        // nothing if the depth is already at rest.
        if (curveDepth == pathHeight) return
        animator = ValueAnimator.ofFloat(curveDepth, pathHeight)
        animator?.run {
            duration = 200
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator -> // 获取改变后的值
                val value = valueAnimator.animatedValue as Float
                curveDepth = value
                updatePath(indicatorX)
                postRedraw()
            }
            start()
        }
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.STROKE
        // A 3dp stroke with round caps, unfilled, so only the curve line is drawn.
        paint.strokeWidth = strokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The path stays empty until the first position is computed, so nothing is drawn before
        // then.
        if (path.isEmpty) return
        canvas.drawPath(path, paint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Places the curve's ends so the resting curve band is vertically centred: a 30dp-tall
        // view with a 6dp pathHeight gives pathY = 12dp. The path itself is not rebuilt here, so
        // the new pathY is used on the next update.
        pathY = (height - pathHeight) / 2.0f
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restores the scroll listener that onDetachedFromWindow removed, once setup has created
        // it.
        attachScrollListener()
    }

    override fun onDetachedFromWindow() {
        removeScrollListener()
        super.onDetachedFromWindow()
    }

    fun setLineColor(@ColorInt lineColor: Int) {
        this.lineColor = lineColor
        paint.color = lineColor
    }

    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        // The old listener is removed while tabLayout still points at the old layout, because
        // removal may fall back to that layout's observer.
        removeScrollListener()
        this.tabLayout = tabLayout
        this.viewPager = viewPager
        setViewPagerEvent(viewPager)
        addScrollListener(tabLayout, viewPager)
        addPageListener(tabLayout, viewPager)
    }
}
