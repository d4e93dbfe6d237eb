/*
 * Calls UnityBridge's static entry points the way the game does, with a running MainActivity
 * behind them. Every reply to the game is recorded in UnityPlayer.SENT as TO_GAME followed by a
 * JSON object keyed by onlyTag. start grants consent, loads two store products, builds the screen
 * and then clears SENT, so each test sees only its own messages. Most calls post their work to the
 * main thread, so tests call idle before asserting.
 */
package com.zaldelia.ixtafen.funrescue.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.StoreTestAccess;
import com.brain.cat.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.PrefsStore;
import com.unity3d.player.UnityPlayer;
import com.zaldelia.ixtafen.funrescue.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

// Native graphics gives the app's start a sandbox of its own: IxtafenSdk.init starts the SDK modules
// once per sandbox, which other modules' tests do themselves with their own settings.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityBridgeTest {
    /**
     * Receiver and method the game listens on; the JSON payload follows directly.
     */
    private static final String TO_GAME = "NativeBridgeManager|OnReceiveMessage|";
    private MainActivity activity;

    @Before
    public void start() {
        PrefsStore.init(RuntimeEnvironment.getApplication());
        IxtafenSdk2.setPrivacyAgreed(true);
        StoreTestAccess.reset();
        // noads is added before inapp_1, and the inapp_info list keeps that order.
        BillingStore.addProduct("noads", "inapp", "$1.99", 1990000, "USD", "Remove ads");
        BillingStore.addProduct("inapp_1", "inapp", "$0.99", 990000, "USD", "Coins");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.SENT.clear();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productInfoAndAPaidNoAdsPurchaseReachTheGame() {
        // inapp_1 is not marked paid, so buying it sends nothing and SENT holds only the info
        // message.
        UnityBridge.getInAppInfo();
        UnityBridge.buyInAppProduct("inapp_1");
        idle();
        // The product list is itself a JSON string inside the outer object, hence the doubled
        // escaping.
        assertEquals(TO_GAME + "{\"onlyTag\":\"inapp_info\",\"info\":\"[{\\\"code\\\":\\\"noads\\\",\\\"price\\\":\\\"$1.99\\\"},"
                + "{\\\"code\\\":\\\"inapp_1\\\",\\\"price\\\":\\\"$0.99\\\"}]\"}", UnityPlayer.SENT.get(0));
        assertEquals(1, UnityPlayer.SENT.size());

        // Once noads is paid, buying it sends both the purchase success and remove_ad, turns
        // remove-ads on and hides the banner.
        StoreTestAccess.markPaid("noads");
        UnityBridge.buyInAppProduct("noads");
        idle();
        assertTrue(UnityPlayer.SENT.contains(TO_GAME + "{\"onlyTag\":\"key_buy_inapp_success\",\"key_inapp_code\":\"noads\"}"));
        assertTrue(UnityPlayer.SENT.contains(TO_GAME + "{\"onlyTag\":\"remove_ad\"}"));
        assertTrue(UnityBridge.isRemoveAd());
        assertFalse(UnityBridge.isShowBanner());
    }

    @Test
    public void gameCallsAnsweredFromTheRunningActivity() {
        UnityBridge.test();
        UnityBridge.setCurrentLevelInfo(2, 7);
        UnityBridge.sendLogException("texture missing");
        UnityBridge.showToast("hello");
        UnityBridge.showFeedback();
        // A trailing key without a value is left out instead of failing on the UI thread.
        UnityBridge.yifanEvent("level_end", "area_id,home,pos");
        idle();

        assertEquals(TO_GAME + "{\"onlyTag\":\"test\"}", UnityPlayer.SENT.get(0));
        // setCurrentLevelInfo(2, 7) stores its second argument as the level index.
        assertEquals(7, UnityBridge.getCurrentLevelIndex());
        assertEquals("b", UnityBridge.getAbTestFlag("004"));
        assertEquals("1.0", UnityBridge.getAppVersionName());
        // The safe-height value is only set once focus is gained and a system UI visibility change
        // is dispatched.
        activity.onWindowFocusChanged(true);
        activity.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        assertEquals(activity.getWindow().getDecorView().getSystemUiVisibility(), UnityBridge.getSafeHeight());
        assertTrue(UnityBridge.getSafeHeight() != 0);
        // The logged text is wrapped in a plain Throwable before it is recorded.
        assertTrue(FirebaseCrashlytics.CALLS.contains("recordException java.lang.Throwable: texture missing"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // Feedback opens a mailto: intent addressed to the feedback_email string resource.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{activity.getString(R.string.feedback_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void rewardedVideoTellsTheGameItWasShownAndRewarded() {
        UnityBridge.showVideo("reward_1", "video_1", "home", "level", "end");
        idle();
        // Closing the ad dialog completes the view; the list equality shows exactly two messages,
        // ad_show before ad_rewarded.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
        idle();
        assertEquals(Arrays.asList(TO_GAME + "{\"onlyTag\":\"reward_1\",\"ad_event\":\"ad_show\"}",
                TO_GAME + "{\"onlyTag\":\"reward_1\",\"ad_event\":\"ad_rewarded\"}"), UnityPlayer.SENT);
    }

    @Test
    public void secondBackWithinThreeSecondsLeaves() {
        // A first back only shows the exit tip and keeps the screen open.
        UnityBridge.clickBack();
        idle();
        assertEquals(activity.getString(R.string.app_click_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // After the channel is blanked and the second back is handled, getChannel reports the
        // store_channel resource.
        IxtafenSdk2.getConfig().setChannel("");
        UnityBridge.clickBack();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.store_channel), IxtafenSdk2.getChannel());
    }
}
