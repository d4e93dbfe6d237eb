/*
 * ViewPager whose swiping can be turned off. With scrollEnabled false, both touch handlers return
 * false without calling into ViewPager, so drags are neither intercepted nor able to change pages.
 */
package com.zaldelia.lib.ui.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class TabPager extends ViewPager {
    /**
     * True by default, so swiping works until setIsScroll(false).
     */
    private boolean scrollEnabled = true;

    public TabPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.scrollEnabled && super.onTouchEvent(ev);
    }

    public void setIsScroll(boolean isScroll) {
        this.scrollEnabled = isScroll;
    }

    public TabPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
