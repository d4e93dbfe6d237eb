/*
 * Checks that MaskIndicator highlights the dot of the page a PagerLinearManager RecyclerView is
 * showing. Cards supplies three pages, each as wide as the 300px list, so page n starts at scroll
 * offset 300n. After setupWidthCanScrollView links the dots to the list, the test scrolls first by
 * code and then by a hand drag. Each time it draws the indicator and checks that the red highlight
 * sits on the current page's dot while the other dots keep a lower alpha.
 */
package com.zaldelia.lib.ui.view.indicator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskIndicatorTest {

    /**
     * Three blank cards, each matching the list's width, so one card is one page.
     */
    static class Cards extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View card = new View(parent.getContext());
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
            return new RecyclerView.ViewHolder(card) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 3;
        }
    }

    @Test
    public void theHighlightMovesToTheDotOfThePageScrolledTo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenUtils.init(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        RecyclerView list = new RecyclerView(activity);
        PagerLinearManager pages = new PagerLinearManager();
        pages.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(pages);
        list.setAdapter(new Cards());
        MaskIndicator dots = new MaskIndicator(activity, null);
        dots.setIndicatorColor(Color.RED);
        root.addView(list, new LinearLayout.LayoutParams(300, 100));
        root.addView(dots, new LinearLayout.LayoutParams(300, 40));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // Linked only after the first idle, so the list is already laid out; the second idle lets
        // the indicator take up the list's state.
        dots.setupWidthCanScrollView(list);
        shadowOf(Looper.getMainLooper()).idle();

        pages.smoothScrollToPosition(list, new RecyclerView.State(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Page 1 starts one list width in, at 300.
        assertEquals(300, list.computeHorizontalScrollOffset());

        Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        // The dot radius is 3dp, truncated to whole pixels. Three dots plus two gaps of one
        // diameter span 5 diameters (10*r0), centred in 300px, so the first centre is 150 - 5*r0 +
        // r0 and the centres are 4*r0 apart. Example: r0 = 3 gives centres 138, 150 and 162.
        float r = ScreenUtils.dp2px(3f);
        int r0 = (int) r;
        float first = 150 - ((3 * 2 - 1) * r0 * 2) / 2.0f + r0;
        // Vertical middle of the 40px indicator.
        int y = 20;
        // The middle dot, for page 1, is red; the outer dots at first and first+8*r0 are expected
        // at alpha 76.
        assertEquals(Color.RED, bitmap.getPixel(Math.round(first + 4 * r0), y));
        assertEquals(76, Color.alpha(bitmap.getPixel(Math.round(first), y)));
        assertEquals(76, Color.alpha(bitmap.getPixel(Math.round(first + 8 * r0), y)));

        // A drag by hand to the next page moves the highlight there too.
        long now = SystemClock.uptimeMillis();
        // Drags from x=290 to past the left edge, 340px in all, and the list is then expected to
        // settle on page 2 at offset 600.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 290, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 250, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, -50, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(600, list.computeHorizontalScrollOffset());
        // Clearing the bitmap stops the earlier red middle dot from leaking into the new check.
        bitmap.eraseColor(Color.TRANSPARENT);
        dots.draw(new Canvas(bitmap));
        assertEquals(Color.RED, bitmap.getPixel(Math.round(first + 8 * r0), y));
    }
}
