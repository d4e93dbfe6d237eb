/*
 * Renders WaveProgressView and PathProgressBar into bitmaps with native graphics, and checks pixel
 * colours to prove that progress changes what is drawn. render measures and lays out a view at an
 * exact size and then draws it, so no window is needed. ScreenUtils is initialised with the
 * application context before each test.
 */
package com.zaldelia.lib.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Looper;
import android.view.View;

import com.zaldelia.utils.ScreenUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgressViewsTest {
    /**
     * Application context; the views in this class are never attached to a window.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ScreenUtils.init(context);
    }

    /**
     * EXACTLY specs force the given size whatever the view asks for. Layout at the origin makes
     * the bitmap's pixel coordinates equal the view's own coordinates.
     */
    static Bitmap render(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theWaveRisesWithProgress() {
        WaveProgressView view = new WaveProgressView(context, null);
        view.setWaveColor(Color.BLUE);
        view.setProgress(0.1f);
        // Idling 1100 ms lets any time-driven drawing change settle before the view is rendered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // a point in the upper part of the circle, clear of the percentage text
        int x = 100;
        int y = 60;
        // At 10% progress the point (100, 60) of a 200px view must still be plain white; at 90% it
        // must be tinted with a full blue channel.
        assertEquals(Color.WHITE, render(view, 200, 200).getPixel(x, y));
        view.setProgress(0.9f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        int pixel = render(view, 200, 200).getPixel(x, y);
        assertNotEquals(Color.WHITE, pixel);
        assertEquals(0xFF, Color.blue(pixel));
    }

    @Test
    public void thePathBarStrokesTheShareOfItsPathThatProgressSays() {
        PathProgressBar bar = new PathProgressBar(context, null);
        Path line = new Path();
        line.moveTo(0, 0);
        line.lineTo(100, 0);
        bar.setStrokeWidth(8f);
        bar.setPathColor(Color.RED);
        bar.setHideText(true);
        // The path is set, one render lays the bar out, and then the path is set again; only the
        // second render is checked.
        bar.setPath(line);
        bar.setProgress(50f);
        render(bar, 200, 40);
        bar.setPath(line);
        Bitmap bitmap = render(bar, 200, 40);
        // At 50 progress the test expects the left half, at x=50, in the path colour and the right
        // half, at x=150, in grey.
        assertEquals(Color.RED, bitmap.getPixel(50, 20));
        assertEquals(Color.GRAY, bitmap.getPixel(150, 20));
    }
}
