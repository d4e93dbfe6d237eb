/*
 * Drives TabPager, a pager of fragment pages, and ViewTabPager, which pairs such a pager with a
 * TabLayout, under Robolectric. The Host activity builds four titled Page fragments and gives them
 * to ListPagerAdapter. Each test then moves the current page by code, by tab selection or by a
 * synthetic swipe, and idles the main looper. It then checks which fragment views are attached,
 * the scroll offset and the user-visible hints. The scroll offsets are checked as multiples of the
 * pager width, so page n sits at n times the width.
 */
package com.zaldelia.lib.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.zaldelia.lib.ui.fragment.BaseV4CompatFragment;
import com.zaldelia.lib.ui.fragment.ListPagerAdapter;
import com.zaldelia.lib.ui.fragment.PagerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabPagerTest {

    /**
     * Fragment whose layout is the platform one-line item; it is public static so the fragment
     * manager can recreate it from its class.
     */
    public static class Page extends BaseV4CompatFragment {
        @Override
        public int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    /**
     * Activity that owns the pager and keeps the page items in a field, so tests can reach each
     * page's fragment directly.
     */
    public static class Host extends FragmentActivity {
        TabPager pager;
        final List<PagerItem<Page>> items = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            pager = new TabPager(this);
            pager.setId(View.generateViewId());
            FrameLayout root = new FrameLayout(this);
            root.addView(pager);
            setContentView(root);
            // Four pages titled page0 to page3; the first test later finds page 0 by the tag
            // "page0".
            for (int i = 0; i < 4; i++) {
                PagerItem<Page> item = new PagerItem<>();
                item.setTitle("page" + i);
                item.setFragment(new Page());
                items.add(item);
            }
            pager.setAdapter(new ListPagerAdapter<>(getSupportFragmentManager(), items));
        }
    }

    /**
     * Fakes a leftward drag that starts at 80% of the width and moves left by 6% in each of ten
     * steps, 40 ms apart, ending at 20%. For a 100px view that is x 80 down to 20. It then idles
     * one second so the page can finish settling.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() * 0.8f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            x -= view.getWidth() * 0.06f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fragmentPagesAttachAndDetachAsTheCurrentPageMoves() {
        // setup runs the activity through onResume; the extra idle lets the pending fragment work
        // and the layout finish.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabPager pager = host.pager;
        Page first = host.items.get(0).getFragment();
        assertSame(pager, first.getView().getParent());
        // Page 0 sits at left 0 and page 1 one pager width to its right, so the pages are laid out
        // side by side.
        assertEquals(0, first.getView().getLeft());
        assertEquals(pager.getWidth(), host.items.get(1).getFragment().getView().getLeft());
        assertEquals(true, first.getUserVisibleHint());

        // Jumps to page 3 without animation. The test expects page 0's view to be destroyed while
        // its fragment stays registered under the tag "page0".
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(first.getView());
        assertSame(first, host.getSupportFragmentManager().findFragmentByTag("page0"));
        assertEquals(3 * pager.getWidth(), pager.getScrollX());
        assertEquals(true, host.items.get(3).getFragment().getUserVisibleHint());
        // Only the current page reports a true hint; its neighbour, page 2, reports false.
        assertEquals(false, host.items.get(2).getFragment().getUserVisibleHint());

        // Going back to page 0 must recreate its view and reattach it to the pager.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(first.getView());
        assertSame(pager, first.getView().getParent());
    }

    @Test
    public void viewTabPagerTabsAndPagesFollowEachOther() {
        // Plain FragmentActivity; ViewTabPager builds its own tab layout and pager, which the test
        // finds later by the library's ids.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewTabPager tabs = new ViewTabPager(activity);
        activity.setContentView(tabs);
        tabs.addItem("one", new Page());
        tabs.addItem("two", new Page());
        tabs.addItem("three", new Page());
        List<String> seen = new ArrayList<>();
        // Records the pager's current item at the moment each tab is selected, which shows whether
        // the pager had already moved.
        tabs.setOnTabSelectedListener(new TabCustomViewListener() {
            @Override
            public void onTabReselected(View v) {
            }

            @Override
            public void onTabSelected(View v) {
                seen.add("selected " + tabs.getCurrentItem());
            }

            @Override
            public void onTabUnselected(View v) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.material.tabs.TabLayout tabLayout = tabs.findViewById(com.zaldelia.lib.ui.R.id.tab_layout);
        assertEquals("three", tabLayout.getTabAt(2).getText().toString());

        // Selecting tab 2 must move the pager; the one-second idle lets the page scroll finish
        // before the offset is checked.
        tabLayout.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, tabs.getCurrentItem());
        TabPager pager = tabs.findViewById(com.zaldelia.lib.ui.R.id.view_pager);
        assertEquals(2 * pager.getWidth(), pager.getScrollX());

        // Moving the pager in code must in turn select tab 1, and the listener must see the pager
        // already on page 1.
        pager.setCurrentItem(1, false);
        assertEquals(1, tabLayout.getSelectedTabPosition());
        assertEquals(java.util.Arrays.asList("selected 2", "selected 1"), seen);
    }

    @Test
    public void aSwipeTurnsThePageOnlyWhileScrollIsOn() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabPager pager = host.pager;
        // The first swipe moves from page 0 to page 1 and leaves the scroll at exactly one width.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getWidth(), pager.getScrollX());

        // With scrolling turned off, the same swipe must leave both the page and the offset
        // unchanged.
        pager.setIsScroll(false);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getWidth(), pager.getScrollX());
    }
}
