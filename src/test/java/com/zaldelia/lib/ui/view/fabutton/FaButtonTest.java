/*
 * Builds a FaButton from attributes alone and attaches it with wrap_content, so its size must come
 * from its own layout_width and layout_height attributes. It then reads pixels from its drawing
 * before and after a press. At rest the top shows the button colour and the bottom shows the
 * shadow colour. After ACTION_DOWN the face is expected to sink by press_space, which leaves the
 * top transparent and moves blue to the bottom. The listener is expected to report that depth
 * last.
 */
package com.zaldelia.lib.ui.view.fabutton;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.zaldelia.lib.ui.R;
import com.zaldelia.utils.ScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaButtonTest {

    /**
     * Draws the current state at the button's laid-out size; call it only after layout, because
     * Bitmap.createBitmap throws on a zero width or height.
     */
    private static Bitmap draw(FaButton button) {
        Bitmap bitmap = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theButtonTakesItsSizeFromItsAttributesAndSinksWhenPressed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ScreenUtils is initialised from the activity before the button is built.
        ScreenUtils.init(activity);
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "200px")
                .addAttribute(android.R.attr.layout_height, "80px")
                .addAttribute(R.attr.button_color, "#ff0000ff")
                .addAttribute(R.attr.button_shadow_color, "#ff00ff00")
                .addAttribute(R.attr.press_space, "10px")
                .addAttribute(R.attr.auto_radius, "false")
                .build();
        FaButton button = new FaButton(activity, attrs);
        List<Float> depths = new ArrayList<>();
        // Every reported value is appended, but only the last is checked, since several may arrive
        // while the press plays out.
        button.setOnRadiusButtonListener(depths::add);
        FrameLayout root = new FrameLayout(activity);
        root.addView(button, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        // 200 by 80 come from the px attributes even though the parent asked for wrap_content.
        assertEquals(200, button.getWidth());
        assertEquals(80, button.getHeight());
        Bitmap up = draw(button);
        // At rest, y=5 near the top is the blue face and y=75 near the bottom is the green shadow.
        assertEquals(Color.BLUE, up.getPixel(100, 5));
        assertEquals(Color.GREEN, up.getPixel(100, 75));

        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, so the button stays pressed; 500 ms gives the sink time to
        // finish.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Bitmap down = draw(button);
        // With the face 10px lower, the top row is fully transparent (0) and the blue face now
        // covers y=75.
        assertEquals(0, down.getPixel(100, 5));
        assertEquals(Color.BLUE, down.getPixel(100, 75));
        // The last reported depth equals the press_space of 10px.
        assertEquals(10f, depths.get(depths.size() - 1), 0.01f);
    }
}
