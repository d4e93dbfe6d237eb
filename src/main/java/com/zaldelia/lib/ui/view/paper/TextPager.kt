package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose pages are the titles its adapter gives, one per page.
 */
open class TextPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    val pages: List<CharSequence?>
        get() = adapter?.let { a -> (0 until a.count).map { a.getPageTitle(it) } } ?: emptyList()
}
