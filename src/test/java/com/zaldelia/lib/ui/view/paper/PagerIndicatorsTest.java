/*
 * Wires a TabLayout, a pill indicator (PathScrollPager), a curve indicator
 * (PathScrollAnimationPager) and a TextPager with TextVariableView tab titles to one three-page
 * adapter. It then checks what each of them draws at rest and partway through a scroll. The
 * indicators sit 40px further right than the tabs, so expected spans are given in window terms and
 * shifted by 40 before the indicator bitmaps are read. The tabs' custom views are set before the
 * indicators and the page listener are wired, and the looper is idled after each change.
 */
package com.zaldelia.lib.ui.view.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.time.Duration;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerIndicatorsTest {

    /**
     * Three plain view pages titled T0 to T2; setupWithViewPager takes the tab titles from these.
     */
    static class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "T" + position;
        }
    }

    /**
     * Renders a view at its laid-out size, in its own coordinates, so the 40px margin is not part
     * of the bitmap.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Counts pixels that match the colour exactly; blended edge pixels do not count.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Asserts some red within x from..to and no red to the left or right; both bounds are in the
     * bitmap's own x.
     */
    private static void assertOnlyWithin(Bitmap bitmap, int from, int to) {
        int height = bitmap.getHeight();
        assertTrue(count(Bitmap.createBitmap(bitmap, from, 0, to - from, height), Color.RED) > 0);
        assertEquals(0, count(Bitmap.createBitmap(bitmap, 0, 0, from, height), Color.RED));
        assertEquals(0, count(Bitmap.createBitmap(bitmap, to, 0, bitmap.getWidth() - to, height), Color.RED));
    }

    @Test
    public void thePillAndTheTabTitlesFollowThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.init(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        TabLayout tabs = new TabLayout(activity);
        PathScrollPager pill = new PathScrollPager(activity, Robolectric.buildAttributeSet().build());
        TextPager pager = new TextPager(activity);
        PathScrollAnimationPager curve = new PathScrollAnimationPager(activity, Robolectric.buildAttributeSet().build());
        // 300px of tabs for three pages, so each tab is 100px wide.
        root.addView(tabs, new LinearLayout.LayoutParams(300, 60));
        // The indicators sit 40 from the window's edge, the tabs at 0: each must be drawn under
        // its tab on its own canvas.
        LinearLayout.LayoutParams pillParams = new LinearLayout.LayoutParams(300, 40);
        pillParams.leftMargin = 40;
        root.addView(pill, pillParams);
        LinearLayout.LayoutParams curveParams = new LinearLayout.LayoutParams(300, 30);
        curveParams.leftMargin = 40;
        root.addView(curve, curveParams);
        root.addView(pager, new LinearLayout.LayoutParams(300, 200));
        activity.setContentView(root);
        pager.setAdapter(new Pages());
        tabs.setupWithViewPager(pager);
        for (int i = 0; i < 3; i++) {
            TextVariableView title = new TextVariableView(activity);
            title.setTitle("T" + i);
            title.setTextDefaultColor(Color.BLUE);
            title.setTextSelectColor(Color.RED);
            tabs.getTabAt(i).setCustomView(title);
        }
        // A 60px pill centred on a 100px tab spans window 120..180 at tab 1.
        pill.setPathWidth(60f);
        pill.setPathColor(Color.RED);
        pill.setupWithViewPager(tabs, pager);
        curve.setLineColor(Color.RED);
        curve.setupWithViewPager(tabs, pager);
        pager.addOnPageChangeListener(new TextPagerPageListener(pager, tabs));
        shadowOf(Looper.getMainLooper()).idle();

        // At rest on tab 1 (window 100..200): the pill spans window 120..180, the curve 137.5..162.5.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap pillBitmap = draw(pill);
        // Window 120..180 minus the 40px margin is bitmap 80..140, so x=110 is inside it and x=70
        // and x=150 are outside.
        assertEquals(Color.RED, pillBitmap.getPixel(110, 20));
        assertNotEquals(Color.RED, pillBitmap.getPixel(70, 20));
        assertNotEquals(Color.RED, pillBitmap.getPixel(150, 20));
        // The curve at window 137.5..162.5 is bitmap 97.5..122.5, which falls inside 90..130.
        assertOnlyWithin(draw(curve), 90, 130);

        // Blending from tab 0 to tab 1, stopped once the page is about halfway: at offset f the
        // pill spans window 20..80 + 100f, the curve 37.5..62.5 + 100f.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // A jump without scrolling leaves only the new tab's title selected.
        assertEquals(0, count(draw(tabs.getTabAt(1).getCustomView()), Color.RED));
        // Animated move; the loop idles one millisecond at a time and stops once the scroll
        // reaches 150 of 300, or after 600 steps.
        pager.setCurrentItem(1, true);
        for (int ms = 0; ms < 600 && pager.getScrollX() < 150; ms++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // The offset f is scrollX/300, so the pill moves 100f, which is scrollX/3, in window
        // terms, and subtracting 40 converts that to bitmap x. Example: scrollX 150 gives shift
        // 10, so red is expected at 60 but not at 20 or 100.
        int shift = pager.getScrollX() / 3 - 40;
        pillBitmap = draw(pill);
        assertEquals(Color.RED, pillBitmap.getPixel(50 + shift, 20));
        assertNotEquals(Color.RED, pillBitmap.getPixel(10 + shift, 20));
        assertNotEquals(Color.RED, pillBitmap.getPixel(90 + shift, 20));
        assertOnlyWithin(draw(curve), 30 + shift, 70 + shift);
        // After the scroll ends, tab 1's title must be drawn only in the selected red, while tab
        // 2's still shows the default blue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View selected = tabs.getTabAt(1).getCustomView();
        View other = tabs.getTabAt(2).getCustomView();
        assertTrue(count(draw(selected), Color.RED) > 0);
        assertEquals(0, count(draw(selected), Color.BLUE));
        assertTrue(count(draw(other), Color.BLUE) > 0);

        // Scrolling toward a tab without a custom view skips it.
        tabs.getTabAt(2).setCustomView((View) null);
        pager.setCurrentItem(2, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even without a custom view on tab 2, the pager must still land on page 2.
        assertEquals(2, pager.getCurrentItem());
    }
}
