package com.zaldelia.lib.ui.view.indicator

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PagerLinearManager
/**
 * A null Context is passed to LinearLayoutManager.
 */
constructor() : LinearLayoutManager(null as Context?) {
    companion object {
    }

    fun setPageListener(listener: PageChangeListener) {
        pageListener = listener
        // Only one listener is kept, and setting a new one replaces the old. The new listener
        // receives the current page immediately.
        listener.onPageChanged(currentPage)
    }

    private var pageListener: PageChangeListener? = null
    private var currentPage = 0

    override fun smoothScrollToPosition(
            recyclerView: RecyclerView,
            state: RecyclerView.State,
            position: Int,
    ) {
        currentPage = position
        super.smoothScrollToPosition(recyclerView, state, position)
    }

    /**
     * The page is reported once the scroll has settled: the first page in view, which after a
     * smooth scroll is the page scrolled to and after a drag by hand the page it stopped on.
     */
    override fun onScrollStateChanged(state: Int) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            currentPage = findFirstVisibleItemPosition().takeIf { it >= 0 } ?: currentPage
            pageListener?.onPageChanged(currentPage)
        }
    }

    /**
     * 外界注册的监听者
     */
    interface PageChangeListener {
        fun onPageChanged(position: Int)
    }

}
