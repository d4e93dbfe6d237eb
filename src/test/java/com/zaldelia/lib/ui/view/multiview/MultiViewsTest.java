/*
 * Checks that five Multi* view classes read resId and normalColor from attributes and draw the
 * resource tinted with normalColor. centre draws a 40x40 copy of a view and returns its middle
 * pixel. A white resource tinted blue must come out blue. A later setBackgroundColor call with a
 * transparent resource must replace it, and a view given only normalColor must draw green.
 */
package com.zaldelia.lib.ui.view.multiview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.zaldelia.lib.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MultiViewsTest {

    /**
     * Exact measure and layout at 40x40 let the view draw without a parent; (20, 20) is the centre
     * pixel.
     */
    private static int centre(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 40);
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    @Test
    public void eachMultiViewTintsItsResourceWithTheNormalColor() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet tinted = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.resId, "@android:color/white")
                .addAttribute(R.attr.normalColor, "#ff0000ff")
                .build();
        View[] views = {
                new MultiView(activity, tinted),
                new MultiLinearLayout(activity, tinted),
                new MultiRelativeLayout(activity, tinted),
                new MultiAppCompatTextView(activity, tinted),
                new MultiAppCompatImageView(activity, tinted),
        };
        for (View view : views) {
            // The class name is the failure message, so a failure names the view type that drew
            // the wrong colour.
            assertEquals(view.getClass().getSimpleName(), Color.BLUE, centre(view));
        }
        // A resource given later in code replaces the one shown.
        ((MultiLinearLayout) views[1]).setBackgroundColor(android.R.color.transparent, Color.RED);
        assertEquals(Color.TRANSPARENT, centre(views[1]));
        // With no resId, normalColor alone is expected to fill the view.
        MultiView plain = new MultiView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.normalColor, "#ff00ff00").build());
        assertEquals(Color.GREEN, centre(plain));
    }
}
