/*
 * Tests VideoAd, the full-screen video activity: its countdown, close button, store-page click and
 * the order in which it picks videos. showVideoAd starts the activity from the application; show()
 * captures that intent and builds the activity with it. Each event reaches the events list through
 * the VideoAdListener. Video lengths come from ShadowMediaMetadataRetriever, registered per
 * content URI of VideoContentProvider.
 */
package com.ixtafen.videoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Android creates the manifest's providers when the app starts; Robolectric leaves it to
        // the test.
        Robolectric.setupContentProvider(VideoContentProvider.class, "com.brain.cat.video.provider");
    }

    private VideoAd.VideoAdListener listener() {
        return new VideoAd.VideoAdListener() {
            @Override
            public void onClose() {
                events.add("close");
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }
        };
    }

    private ActivityController<VideoAd> show() {
        VideoAd.showVideoAd(app, listener());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        return Robolectric.buildActivity(VideoAd.class, started).setup();
    }

    /**
     * Registers a duration in milliseconds for one file's provider URI, so MediaMetadataRetriever
     * returns it for that URI.
     */
    private static void duration(String file, String millis) {
        Uri uri = Uri.parse("content://com.brain.cat.video.provider/videoad/" + file);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
    }

    @Test
    public void playsTopVideoThenClosesAndNextShowPlaysTheOther() {
        duration("promo_puzzle.mp4", "3000");
        duration("promo_garden.mp4", "3000");
        ActivityController<VideoAd> controller = show();
        VideoAd activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView countdown = activity.findViewById(R.id.countdown);
        View close = activity.findViewById(R.id.close_button);
        // With a 3000 ms video the countdown must start at "3s", and the close button stays hidden
        // until the countdown ends.
        assertEquals("3s", countdown.getText().toString());
        assertEquals(View.GONE, close.getVisibility());

        // a click on the video opens the promoted app's store page
        activity.findViewById(R.id.video_view).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The first video shown must belong to the puzzle app, so its store URL carries that
        // package.
        assertTrue(store.getData().toString().startsWith("https://play.google.com/store/apps/details?id=com.example.puzzle"));

        // Four seconds of looper time outlast the 3 s video, so the countdown must give way to the
        // close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
        // The events must arrive in the order they happened: the click, then the close.
        assertEquals(List.of("click", "close"), events);
        // The first activity is torn down before the next show, so only one VideoAd is live at a
        // time.
        controller.pause().stop().destroy();

        // the watched video drops behind the other one
        VideoAd second = show().get();
        second.findViewById(R.id.video_view).performClick();
        Intent store2 = shadowOf(second).getNextStartedActivity();
        assertTrue(store2.getData().toString().contains("id=com.example.garden"));
    }

    @Test
    public void configWithoutUsableVideoKeepsTheList() {
        // The new list names only a file with no registered duration; the activity must still find
        // a video and not finish, so the old list stays in use.
        VideoAd.updateVideoList(app, "[{\"name\":\"missing.mp4\",\"pkg\":\"com.example.none\"}]");
        duration("promo_puzzle.mp4", "1000");
        duration("promo_garden.mp4", "1000");
        VideoAd activity = show().get();
        assertTrue(!activity.isFinishing());
    }
}
