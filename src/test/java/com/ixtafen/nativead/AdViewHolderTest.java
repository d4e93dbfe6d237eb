/*
 * Checks that the native-ad list adapter binds an ad item into an AdViewHolder and reacts to its
 * button. The test builds two items that share one local PNG and lets AdManager2 load that image.
 * It then reads the title, brief and image from the holder at position 0. Finally it clicks the
 * button and expects a store intent for the first package, after which the second item takes that
 * position.
 */
package com.ixtafen.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdViewHolderTest {
    @Test
    public void boundItemShowsItsAppAndAClickOpensItsStorePageThenTheNextApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A real 8×8 PNG file is written so that the image URL, a file URI, can actually be
        // decoded; both items point at it, so one load serves both.
        File png = new File(activity.getCacheDir(), "promo_a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String url = png.toURI().toString();
        AdConfig.AdItem first = item("com.example.first", "First", url);
        AdConfig.AdItem second = item("com.example.second", "Second", url);
        AdManager2 manager = new AdManager2();
        NativeAdWrapAdapter adapter = new NativeAdWrapAdapter(manager, Arrays.asList(first, second), 1, false);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Image loading finishes off the main thread, so the loop waits up to 200 × 10 ms, about 2
        // s. It idles the main looper each round so posted results reach the views, and stops
        // early once AdManager2 reports the URL ready.
        for (int i = 0; i < 200 && !manager.isImageReady(url); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        AdViewHolder holder = (AdViewHolder) list.findViewHolderForAdapterPosition(0);
        assertEquals("First", holder.title.getText().toString());
        assertEquals("about First", holder.brief.getText().toString());
        assertNotNull(holder.imageView.getDrawable());

        holder.button.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The intent data must match what AdIntents.forApp builds for the same package and URL;
        // its referrer carries this app's package as utm_source and the image file name,
        // promo_a.png, as utm_content.
        assertEquals(AdIntents.forApp(activity, "com.example.first", url).getData(), started.getData());
        assertEquals("utm_source=" + activity.getPackageName() + "&utm_content=promo_a.png",
                started.getData().getQueryParameter("referrer"));
        // Idling lets the adapter's posted update run; afterwards position 0 must hold the second
        // item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Second", ((AdViewHolder) list.findViewHolderForAdapterPosition(0)).title.getText().toString());
    }

    private static AdConfig.AdItem item(String packageName, String title, String imageUrl) {
        AdConfig.AdItem item = new AdConfig.AdItem();
        item.packageName = packageName;
        item.title = title;
        item.brief = "about " + title;
        item.imageUrl = imageUrl;
        return item;
    }
}
