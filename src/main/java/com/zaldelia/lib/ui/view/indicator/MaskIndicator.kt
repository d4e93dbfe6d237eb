/*
 * Draws a horizontally centred row of dots for a RecyclerView's items, plus a highlight pill that
 * marks the current page. The pill is two circles joined by a rectangle, running from currentX to
 * endX. setupWidthCanScrollView hooks in a scroll listener and an adapter observer, and adds a
 * page listener when the layout manager is a PagerLinearManager. A page change stores
 * currentPosition, and a posted run then measures scrollRange from the first item's width and
 * snaps the pill onto that page's dot. While scrolling, the offset moved since the drag began
 * becomes dot units that stretch the pill's right end forward or its left end back.
 */
package com.zaldelia.lib.ui.view.indicator

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ColorUtils
import com.zaldelia.utils.ScreenUtils

/**
 * indicator常用的固定样式
 */
class MaskIndicator constructor(context: Context?, attrs: AttributeSet?) : View(context, attrs, 0) {

    companion object {
        //圆点半径
        private var dotRadius = ScreenUtils.dp2px(if (ScreenUtils.isTablet()) 4f else 3f)
    }

    private var strokeWidth = ScreenUtils.dp2px(3f)

    /**
     * 外层未选中的颜色
     */
    private var inactiveColor: Int = ColorUtils.withAlpha(Color.YELLOW, (255 * 0.3f).toInt())

    /**
     * 表示当前最后选中的indicator颜色
     */
    private var indicatorColor: Int = Color.YELLOW

    /**
     * Read from the adapter at setup, on adapter onChanged and at each drag start; while it is 0,
     * onDraw draws nothing.
     */
    private var itemCount = 0
    /**
     * Left x of the pill, paired with endX as its right x; dot p spans startX + 4rp - r to startX
     * + 4rp + r.
     */
    private var currentX = 0f

    //for 动画
    private var animator: ValueAnimator? = null
    private var recyclerView: RecyclerView? = null
    private var pagerLayoutManager: PagerLinearManager? = null

    private var dragging = false

    private var endX = 0f

    private var currentPosition = 0
    /**
     * Pixel width of the item at position 0; scrolling that far moves the pill by one dot spacing,
     * and while it is 0 onScrolled does nothing.
     */
    private var scrollRange = 0f

    //for draw attrs
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val path = Path()

    // 构造函数
    init {
        initPaint()
    }

    /**
     * Centre x of the first dot: half of the row's (2N-1) dot widths is taken from the view centre
     * and one radius added back, e.g. width 100, 3 dots and radius 6 give 50 - 30 + 6 = 26, with
     * centres at 26, 50 and 74.
     */
    private val startX: Float
        get() {
            val startX = (width / 2).toFloat()
            return startX - ((itemCount * 2 - 1) * dotRadius * 2) / 2.0f + dotRadius
        }
    /***************************初始化*****************************************/
    private fun initPaint() {
        paint.strokeCap = Paint.Cap.ROUND
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
    }

    private fun initFromRecyclerView(recyclerView: RecyclerView) {
        val adapter = recyclerView.adapter
        // Throws if no adapter is set; with no items nothing is scheduled and the pill stays where
        // it was.
        val itemCount = adapter!!.itemCount
        if (itemCount > 0) {
            //post 下同时初始化 位移距离 scrollRange
            post {
                // Runs later through post; if position 0 has no view holder at that time,
                // scrollRange keeps its previous value.
                val viewHolder = recyclerView.findViewHolderForLayoutPosition(0)
                if (viewHolder != null) {
                    val itemView = viewHolder.itemView
                    scrollRange = itemView.width.toFloat()
                }

                //更新下x
                updatePosition()

                //触发
                invalidateIndicator()
            }
        }
    }

    private fun invalidateIndicator() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /***************************动画*****************************************/
    private fun cancelAnimator() {
        if (animator != null) {
            animator!!.cancel()
            animator!!.removeAllListeners()
            animator!!.removeAllUpdateListeners()
        }
    }

    private fun setRecyclerViewPagerListener(recyclerView: RecyclerView) {
        // Only a PagerLinearManager reports pages; setPageListener calls back at once with its
        // current page, so the first measurement and placement are scheduled right away.
        if (recyclerView.layoutManager is PagerLinearManager) {
            val layoutManager = recyclerView.layoutManager as PagerLinearManager
            pagerLayoutManager = layoutManager
            pagerLayoutManager!!.setPageListener(object : PagerLinearManager.PageChangeListener {
                override fun onPageChanged(position: Int) {
                    currentPosition = position
                    initFromRecyclerView(recyclerView)
                }
            })
        }
    }

    private fun setupWithRecycler(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        val adapter = recyclerView.adapter
        itemCount = adapter!!.itemCount
        setRecyclerViewPagerListener(recyclerView)

        //update
        if (recyclerView.adapter != null) {
            // Only a full onChanged refreshes itemCount and the pill; range notifications such as
            // inserts are picked up at the next drag start.
            recyclerView.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    super.onChanged()
                    val adapter = recyclerView.adapter
                    itemCount = adapter!!.itemCount
                    initFromRecyclerView(recyclerView)
                }
            })
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private var filterStatus = 0
            private var startScrollOffset = 0f
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val adapter = recyclerView.adapter
                    itemCount = adapter!!.itemCount

                    //开始滑动 停止之前动画
                    cancelAnimator()
                    // The baseline offset is taken once per gesture, so a drag that starts again
                    // before the list goes idle keeps the first baseline.
                    if (filterStatus == 0) {
                        filterStatus = 1
                        startScrollOffset = recyclerView.computeHorizontalScrollOffset().toFloat()
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    filterStatus = 0
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Avoids dividing by zero before the item width is known.
                if (scrollRange == 0f) {
                    return
                }

                //位移
                val distanceX = (recyclerView.computeHorizontalScrollOffset() -
                        startScrollOffset) / scrollRange * dotRadius * 4

                //startX
                val startX = this@MaskIndicator.startX
                //核心点
                if (distanceX > 0) {
                    //move end point
                    val fromX = if (!dragging) {
                        currentX = startX + currentPosition * (dotRadius * 2) +
                                currentPosition * (dotRadius * 2) - dotRadius
                        currentX
                    } else {
                        startX + currentPosition * (dotRadius * 2) +
                                currentPosition * (dotRadius * 2) - dotRadius
                    }
                    // Forward motion pins the left end on the current dot's left edge and pushes
                    // the right end out, e.g. radius 6, startX 26, page 0, scrollRange 300 and 150
                    // px scrolled give distanceX 12, so the pill runs from 20 to 44, halfway to
                    // dot 1's right edge at 56.
                    endX = fromX + dotRadius + distanceX + dotRadius
                } else {
                    val toX = if (!dragging) {
                        endX = startX + currentPosition * (dotRadius * 2) +
                                currentPosition * (dotRadius * 2) + dotRadius
                        endX
                    } else {
                        startX + currentPosition * (dotRadius * 2) +
                                currentPosition * (dotRadius * 2) + dotRadius
                    }
                    // Backward motion keeps the right end on the current dot's right edge and
                    // moves the left end out by the absolute distanceX.
                    currentX = toX - dotRadius * 2 + distanceX
                }
                //触发
                invalidateIndicator()
            }
        })
    }

    private fun updatePosition() {
        val startX = this.startX
        // Places the pill exactly over dot currentPosition, with both end circles of onDraw at the
        // same centre.
        currentX = startX + currentPosition * (dotRadius * 2) +
                currentPosition * (dotRadius * 2) - dotRadius
        endX = currentX + dotRadius * 2
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (itemCount > 0) {
            paint.color = inactiveColor
            val baseLineY = height / 2.0f

            //从中点开始画
            var startX = this.startX
            for (n in 0 until itemCount) {
                canvas?.drawCircle(startX + dotRadius * 2 * n + (dotRadius * 2 * n).toFloat(),
                        baseLineY,
                        dotRadius.toFloat(),
                        paint)
            }

            //draw step x
            paint.color = indicatorColor
            // path is a field reused every frame, so without reset the earlier shapes would pile
            // up.
            path.reset()

            //draw circle
            path.addCircle(currentX + dotRadius, baseLineY, dotRadius.toFloat(), Path.Direction.CW)
            path.addRect(currentX + dotRadius,
                    baseLineY - dotRadius,
                    endX - dotRadius,
                    baseLineY + dotRadius,
                    Path.Direction.CW)
            path.addCircle(endX - dotRadius,
                    baseLineY,
                    dotRadius.toFloat(),
                    Path.Direction.CW)
            canvas?.drawPath(path, paint)
        }
    }

    /**
     * 设置外层和当前选中的颜色值
     */
    fun setIndicatorColor(color: Int) {
        indicatorColor = color
        // Inactive dots use the same colour at alpha 76 (255 * 0.3, truncated); neither change
        // redraws until the next invalidate.
        inactiveColor = ColorUtils.withAlpha(color, (255 * 0.3f).toInt())
    }

    /**
     * 关联到滚动的view上
     */
    fun setupWidthCanScrollView(view: View) {
        if (view is RecyclerView) {
            setupWithRecycler(view)
        } else if (view is ViewPager) {
        }
        invalidateIndicator()
    }
}
