/*
 * Ties a TextPager's scrolling to the fill progress of TextVariableView tabs in a TabLayout. Only
 * onPageScrolled acts: the tab at the reported position gets one minus the scroll offset, the tab
 * after it gets the offset, and every other tab is set to zero, so the two fills always add up to
 * one.
 */
package com.zaldelia.lib.ui.view.paper

import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

class TextPagerPageListener(
    private val pager: TextPager,
    private val tabLayout: TabLayout
): ViewPager.OnPageChangeListener {

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        val currentTab = tabLayout.getTabAt(position)?.customView
        // If the tab at this position is missing or its custom view is not a TextVariableView, no
        // tab is changed.
        if (currentTab is TextVariableView) {
            // Offset 0 means the page is settled; the current tab is filled and the others are reset.
            when (positionOffset) {
                0f -> {
                    currentTab.setProgress(1f)
                    for (i in 0..pager.pages.size) {
                        if (i != position) {
                            val otherTab = tabLayout.getTabAt(i)?.customView
                            if (otherTab is TextVariableView) otherTab.setProgress(0f)
                        }
                    }
                }
                else -> {
                    // For position 2 and offset 0.3, tab 2 gets 0.7 and tab 3 gets 0.3.
                    currentTab.setProgress(1f - positionOffset)

                    // On the last tab, getTabAt returns null, so no next tab is filled.
                    val nextTab = tabLayout.getTabAt(position + 1)?.customView
                    if (nextTab is TextVariableView) nextTab.setProgress(positionOffset)

                    // Reset every tab that is neither the current nor the next one
                    for (i in 0..pager.pages.size) {
                        if (i != position && i != position + 1) {
                            val otherTab = tabLayout.getTabAt(i)?.customView
                            if (otherTab is TextVariableView) {
                                otherTab.setProgress(0f)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {}
}
