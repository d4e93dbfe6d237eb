// Stand-in for com.google.android.material.tabs.TabLayout (Material Components AAR, not served by
// a registry): a horizontally scrolling strip of tabs of equal share, each a title or a custom
// view; a tap selects a tab and tells the OnTabSelectedListeners; an indicator line is drawn
// under the selected tab and slides with a linked ViewPager, whose adapter gives the tabs.
package com.google.android.material.tabs;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TabLayout extends HorizontalScrollView {

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private View customView;
        private CharSequence text;
        private int position = -1;
        TabLayout parent;
        TabView view;

        public View getCustomView() {
            return customView;
        }

        public Tab setCustomView(View view) {
            customView = view;
            updateView();
            return this;
        }

        public Tab setCustomView(int layoutResId) {
            return setCustomView(LayoutInflater.from(view.getContext()).inflate(layoutResId, view, false));
        }

        public CharSequence getText() {
            return text;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            updateView();
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            if (parent == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parent.selectTab(this);
        }

        public boolean isSelected() {
            return parent != null && parent.getSelectedTabPosition() == position;
        }

        private void updateView() {
            if (view != null) {
                view.update();
            }
        }
    }

    /** The view of one tab: its custom view, or else a title line. */
    final class TabView extends FrameLayout {
        private final Tab tab;
        private final TextView title;

        TabView(Context context, Tab tab) {
            super(context);
            this.tab = tab;
            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setSingleLine(true);
            title.setTextColor(tabTextColors);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int pad = dp(12);
            title.setPadding(pad, 0, pad, 0);
            setMinimumHeight(dp(48));
            setClickable(true);
            setOnClickListener(v -> tab.select());
            update();
        }

        void update() {
            removeAllViews();
            View custom = tab.customView;
            if (custom != null) {
                if (custom.getParent() instanceof ViewGroup) {
                    ((ViewGroup) custom.getParent()).removeView(custom);
                }
                addView(custom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            } else {
                title.setText(tab.text);
                addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        }
    }

    /** The row of tab views; draws the indicator line under the selected one. */
    final class Strip extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int selectedPosition = -1;
        float offset;

        Strip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = selectedPosition >= 0 ? getChildAt(selectedPosition) : null;
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(selectedPosition + 1);
            if (offset > 0f && next != null) {
                left = left + (next.getLeft() - left) * offset;
                right = right + (next.getRight() - right) * offset;
            }
            paint.setColor(indicatorColor);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }

    /** Moves the tab indicator with a ViewPager and selects the tab of the page it settles on. */
    public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final WeakReference<TabLayout> tabLayoutRef;
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
            tabLayoutRef = new WeakReference<>(tabLayout);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null) {
                tabLayout.setScrollPosition(position, positionOffset, scrollState != ViewPager.SCROLL_STATE_IDLE);
            }
        }

        @Override
        public void onPageSelected(int position) {
            TabLayout tabLayout = tabLayoutRef.get();
            if (tabLayout != null && tabLayout.getSelectedTabPosition() != position
                    && position < tabLayout.getTabCount()) {
                tabLayout.selectTab(tabLayout.getTabAt(position));
            }
        }
    }

    private static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {
        private final ViewPager viewPager;

        ViewPagerOnTabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onTabSelected(Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab) {
        }

        @Override
        public void onTabReselected(Tab tab) {
        }
    }

    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> selectedListeners = new ArrayList<>();
    private final Strip strip;
    private Tab selectedTab;
    final ColorStateList tabTextColors;
    int indicatorColor;
    final int indicatorHeight;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private DataSetObserver pagerAdapterObserver;
    private TabLayoutOnPageChangeListener pageChangeListener;
    private ViewPagerOnTabSelectedListener currentVpSelectedListener;

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        indicatorColor = a.getColor(0, Color.BLUE);
        a.recycle();
        tabTextColors = new ColorStateList(
                new int[][] {new int[] {android.R.attr.state_selected}, new int[0]},
                new int[] {indicatorColor, Color.DKGRAY});
        indicatorHeight = dp(2);
        strip = new Strip(context);
        super.addView(strip, 0, new HorizontalScrollView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public Tab newTab() {
        Tab tab = new Tab();
        tab.parent = this;
        tab.view = new TabView(getContext(), tab);
        return tab;
    }

    public void addTab(Tab tab) {
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(Tab tab, boolean setSelected) {
        if (tab.parent != this) {
            throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        }
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            tab.select();
        }
    }

    public void removeAllTabs() {
        strip.removeAllViews();
        for (Tab tab : tabs) {
            tab.position = -1;
        }
        tabs.clear();
        selectedTab = null;
        strip.selectedPosition = -1;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public Tab getTabAt(int index) {
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    public int getSelectedTabPosition() {
        return selectedTab != null ? selectedTab.position : -1;
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!selectedListeners.contains(listener)) {
            selectedListeners.add(listener);
        }
    }

    public void removeOnTabSelectedListener(OnTabSelectedListener listener) {
        selectedListeners.remove(listener);
    }

    void selectTab(Tab tab) {
        Tab current = selectedTab;
        if (current == tab) {
            if (current != null) {
                for (OnTabSelectedListener l : new ArrayList<>(selectedListeners)) {
                    l.onTabReselected(current);
                }
            }
            return;
        }
        int position = tab != null ? tab.position : -1;
        if (position != -1) {
            setScrollPosition(position, 0f, false);
        }
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).view.setSelected(i == position);
            tabs.get(i).view.title.setSelected(i == position);
        }
        selectedTab = tab;
        if (current != null) {
            for (OnTabSelectedListener l : new ArrayList<>(selectedListeners)) {
                l.onTabUnselected(current);
            }
        }
        if (tab != null) {
            for (OnTabSelectedListener l : new ArrayList<>(selectedListeners)) {
                l.onTabSelected(tab);
            }
        }
    }

    /** Puts the indicator at position plus offset (0..1 towards the next tab) and keeps it in view. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        // The updateSelectedText argument is ignored here. When it is true, the real TabLayout
        // marks the tab nearest position plus offset as selected while the pager scrolls. Here tab
        // views change their selected state only in selectTab.
        if (position < 0 || position >= strip.getChildCount()) {
            return;
        }
        strip.selectedPosition = position;
        strip.offset = positionOffset;
        strip.invalidate();
        View tab = strip.getChildAt(position);
        View next = strip.getChildAt(position + 1);
        int tabCenter = tab.getLeft() + tab.getWidth() / 2;
        if (next != null) {
            tabCenter += Math.round((next.getLeft() + next.getWidth() / 2 - tabCenter) * positionOffset);
        }
        scrollTo(Math.max(0, tabCenter - getWidth() / 2), 0);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            if (pageChangeListener != null) {
                this.viewPager.removeOnPageChangeListener(pageChangeListener);
            }
            if (currentVpSelectedListener != null) {
                removeOnTabSelectedListener(currentVpSelectedListener);
                currentVpSelectedListener = null;
            }
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            if (pageChangeListener == null) {
                pageChangeListener = new TabLayoutOnPageChangeListener(this);
            }
            viewPager.addOnPageChangeListener(pageChangeListener);
            currentVpSelectedListener = new ViewPagerOnTabSelectedListener(viewPager);
            addOnTabSelectedListener(currentVpSelectedListener);
            // The pager's adapter is read only this once. The real TabLayout also listens for the
            // ViewPager's adapter being replaced and rebuilds its tabs. Here a later setAdapter on
            // the pager leaves the old tabs in place.
            setPagerAdapter(viewPager.getAdapter());
        } else {
            setPagerAdapter(null);
        }
    }

    private void setPagerAdapter(PagerAdapter adapter) {
        if (pagerAdapter != null && pagerAdapterObserver != null) {
            pagerAdapter.unregisterDataSetObserver(pagerAdapterObserver);
        }
        pagerAdapter = adapter;
        if (adapter != null) {
            if (pagerAdapterObserver == null) {
                // Only onChanged rebuilds the tabs here, while the real adapter observer also
                // rebuilds them on onInvalidated.
                pagerAdapterObserver = new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        populateFromPagerAdapter();
                    }
                };
            }
            adapter.registerDataSetObserver(pagerAdapterObserver);
        }
        populateFromPagerAdapter();
    }

    private void populateFromPagerAdapter() {
        removeAllTabs();
        if (pagerAdapter == null) {
            return;
        }
        int count = pagerAdapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(newTab().setText(pagerAdapter.getPageTitle(i)), false);
        }
        if (viewPager != null && count > 0) {
            int current = viewPager.getCurrentItem();
            if (current != getSelectedTabPosition() && current < getTabCount()) {
                selectTab(getTabAt(current));
            }
        }
    }
}
