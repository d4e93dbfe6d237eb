/*
 * Drives RateDialog under Robolectric, with a local FeedbackServer answering the feedback dialog.
 * Three stars open feedback, and four stars open the store page. With in-app review asked for, the
 * dialog falls back to the store page and closes later. The close button dismisses without
 * starting anything. The rate helper builds, shows, rates and taps in the order a user would.
 */
package com.ixtafen.dialog.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import localserver.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FeedbackServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The feedback dialog that low ratings open loads its reasons from the local server.
        server = new FeedbackServer("app-1", folder.newFile("feedback.json"));
        // Both feedback URLs point at the local server, so the feedback dialog's requests never
        // leave the test.
        System.setProperty("feedback.cdn.url", server.url());
        System.setProperty("feedback.api.url", server.url());
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopped after each test, so every test gets its own server and feedback file.
        server.stop();
    }

    private RateDialog rate(int stars, boolean useInAppReview) throws InterruptedException {
        // The third argument chooses the in-app review path.
        RateDialog dialog = new RateDialog.Builder().build(activity, "app-1", useInAppReview);
        dialog.show();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        // The rate button drops a tap that follows the last accepted one within 150 ms.
        Thread.sleep(160);
        // The tap comes after the rating is set, so the rate button acts on the chosen number of
        // stars.
        dialog.findViewById(R.id.btRate).performClick();
        return dialog;
    }

    @Test
    public void threeStarsOpenFeedbackAndFourOpenTheStorePage() throws Exception {
        RateDialog low = rate(3, false);
        // Three stars close the rate dialog and open a feedback dialog in its place, without
        // starting any activity.
        assertFalse(low.isShowing());
        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof feedback.sdk.ui.FeedbackDialog);
        assertTrue(latest.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        RateDialog high = rate(4, false);
        assertFalse(high.isShowing());
        // A store page is started as an ACTION_VIEW intent whose URI ends in details?id= and the
        // package name.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
    }

    @Test
    public void inAppReviewWithoutThePlayStoreFallsBackToTheStorePage() throws Exception {
        RateDialog dialog = rate(5, true);
        // Lets the in-app review attempt run its callbacks, after which the store page fallback is
        // expected.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertTrue(store.getDataString().endsWith("details?id=" + activity.getPackageName()));
        // The rate dialog outlives the fallback launch and is gone once 2000 ms of looper time has
        // passed.
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeDismissesWithoutRating() throws Exception {
        RateDialog dialog = new RateDialog.Builder().build(activity, "app-1", true);
        dialog.show();
        // Waits out the same 150 ms tap guard before tapping close.
        Thread.sleep(160);
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
