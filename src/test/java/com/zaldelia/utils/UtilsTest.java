/*
 * Robolectric tests of small app helpers, each checked only through what it returns: click
 * throttling by id, typed preference storage, bitmap loading from a file with a cache, messages
 * routed by namespace, and app info read from resources. Every test uses the Robolectric
 * application context. The click test depends on real sleeps, and the bitmap test deletes its temp
 * file between two loads.
 */
package com.zaldelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.brain.cat.R;
import com.ixtafen.lib.message.Message;
import com.ixtafen.lib.message.MessageBus;
import com.ixtafen.lib.message.MessageData;
import com.ixtafen.lib.message.MessageListener;
import com.zaldelia.utils.bitmap.BitmapLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clickUtilsTellsARepeatWithinTheWindowFromALaterClick() throws Exception {
        // The opening sleep lets any earlier click age out, so the first call for id 1 is fresh;
        // the test therefore expects the fast-click window to be shorter than 160 ms.
        Thread.sleep(160);
        assertFalse(ClickUtils.isFastClick(1));
        // Id 2 straight after id 1 still counts as fast, so the window is expected to span all
        // ids, not one per id.
        assertTrue(ClickUtils.isFastClick(2));
        Thread.sleep(160);
        assertFalse(ClickUtils.isFastClick(1));

        // isRepeated instead keys on the id: 7 then 7 again is a repeat, and 8 right after is not.
        // After 120 ms, beyond the 100 given, 7 counts as new again.
        assertFalse(ClickUtils.isRepeated(7, 100));
        assertTrue(ClickUtils.isRepeated(7, 100));
        assertFalse(ClickUtils.isRepeated(8, 100));
        Thread.sleep(120);
        assertFalse(ClickUtils.isRepeated(7, 100));
    }

    @Test
    public void spUtilsKeepsEachTypeItIsGiven() {
        SpUtils.put(context, "sp", "s", "text");
        SpUtils.put(context, "sp", "i", 3);
        SpUtils.put(context, "sp", "b", true);
        SpUtils.put(context, "sp", "f", 1.5f);
        SpUtils.put(context, "sp", "l", 9L);
        SpUtils.put(context, "sp", "d", 2.5d);
        assertEquals("text", SpUtils.get(context, "sp", "s", "x"));
        assertEquals(3, SpUtils.get(context, "sp", "i", 0));
        assertEquals(true, SpUtils.get(context, "sp", "b", false));
        assertEquals(1.5f, SpUtils.get(context, "sp", "f", 0f));
        assertEquals(9L, SpUtils.get(context, "sp", "l", 0L));
        // The double is expected back as the text "2.5" when it is read with a string default.
        assertEquals("2.5", SpUtils.get(context, "sp", "d", ""));
        assertEquals("fallback", SpUtils.get(context, "sp", "missing", "fallback"));
        // A null default makes get return null, even though "s" holds "text".
        assertNull(SpUtils.get(context, "sp", "s", null));
    }

    @Test
    public void bitmapLoaderDecodesAFileAndServesTheSecondLoadFromItsCache() throws Exception {
        Bitmap source = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = File.createTempFile("bitmap", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap first = BitmapLoader.Companion.create(context).withPath(file.getPath()).load();
        assertNotNull(first);
        assertEquals(4, first.getWidth());
        assertEquals(3, first.getHeight());
        file.delete();
        // The file is gone by now, so only a cache can serve this load; assertSame requires the
        // very same instance, even from a new loader.
        assertSame(first, BitmapLoader.Companion.create(context).withPath(file.getPath()).load());
    }

    @Test
    public void messageBusHandsAPostedMessageToTheListenerOfItsNamespace() {
        List<Message> adMessages = new ArrayList<>();
        MessageBus.register(new MessageListener() {
            @Override
            public String onGetNameSpace() {
                return "sys.ad";
            }

            @Override
            public void onReceive(Message data) {
                adMessages.add(data);
            }
        });
        // Only the postAd message arrives, because a post to "other" never reaches a "sys.ad"
        // listener.
        MessageBus.post("other", "show", new MessageData());
        MessageBus.postAd("show", new MessageData.Builder().put("ad_type", "banner").build());
        assertEquals(1, adMessages.size());
        assertEquals("show", adMessages.get(0).getName());
        assertEquals("banner", adMessages.get(0).getString("ad_type"));
    }

    @Test
    public void appInfoReadsTheAppThroughTheGeneratedR() {
        AppInfoUtils.init(context);
        assertEquals("1.0", AppInfoUtils.getAppVersion());
        assertEquals("Fun Rescue", context.getString(R.string.app_name));
    }
}
