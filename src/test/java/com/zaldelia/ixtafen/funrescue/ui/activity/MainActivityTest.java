/*
 * Drives MainActivity under Robolectric through first start, the privacy dialog, lifecycle calls
 * and the game's "ready" call, checking what reaches the SDKs, the bridge and the game. Every test
 * builds the screen through start, which sets the consent flag first so the dialog shows or stays
 * hidden. UnityPlayer.SENT and Adjust.CALLS are static lists shared across the app, so a test
 * clears them right before the step it checks. bound reads the bridge's static activity reference
 * to show it is set on creation and cleared on destroy.
 */
package com.zaldelia.ixtafen.funrescue.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingStore;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.android.billingclient.api.StoreTestAccess;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.util.PrefsStore;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.policy.dialog.PrivacyPolicyDialog;
import com.unity3d.player.UnityPlayer;
import com.zaldelia.ixtafen.funrescue.MainApplication;
import com.zaldelia.ixtafen.funrescue.config.SPConfig;
import com.zaldelia.ixtafen.funrescue.util.UnityBridge;
import com.zaldelia.lib.ad.config.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

// Native graphics gives the app's start a sandbox of its own: IxtafenSdk.init starts the SDK modules
// once per sandbox, which other modules' tests do themselves with their own settings.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Preferences are initialised before the consent flag is written, and SENT is emptied before
     * the build, so later checks see only this start's messages; passing false is what makes the
     * privacy dialog appear.
     */
    private ActivityController<MainActivity> start(boolean agreed) {
        PrefsStore.init(RuntimeEnvironment.getApplication());
        IxtafenSdk2.setPrivacyAgreed(agreed);
        UnityPlayer.SENT.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drains work posted during setup so the dialog, layout and bridge binding exist before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void firstStartHostsThePlayerAndAcceptedConsentReachesTheSdk() throws Exception {
        MainActivity activity = start(false).get();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertSame(MainApplication.Companion.getAdController(), IxtafenAd.getAdController());
        // The content view's only child is the layout root: the player at index 0, the banner
        // container at 1 and a third child, the overlay that the appReady test later sees removed.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof UnityPlayer);
        assertSame(activity.getBannerContainer(), root.getChildAt(1));
        assertEquals(3, root.getChildCount());
        // A first start stores 1 as the initial user version code.
        assertEquals(1, SPConfig.GET_INIT_USER_VERSION_CODE.getValue());
        assertSame(activity, bound());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyPolicyDialog && dialog.isShowing());
        // Cleared here so that the onResume checked below must come from accepting the policy.
        Adjust.CALLS.clear();
        dialog.findViewById(com.brain.cat.R.id.ew_policy_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(IxtafenSdk.isAgreePrivacy());
        assertTrue(AppLovinPrivacySettings.hasUserConsent(activity));
        assertEquals(false, SPConfig.IS_SHOW_POLICY.getValue());
        assertTrue(Adjust.CALLS.contains("onResume"));
        UnityBridge.showBanner("home", "level", "bottom");
        // Banner layout is posted, so 100 ms of looper time passes before the container height is
        // compared with the SDK's banner height.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(IxtafenAd.getBannerHeight(activity), activity.getBannerContainer().getHeight());
        assertTrue(activity.getBannerContainer().getHeight() > 0);
    }

    @Test
    public void declinedConsentLeavesTheGame() {
        MainActivity activity = start(false).get();
        // Declining opens a second dialog whose exit button finishes the screen while consent
        // stays false.
        ShadowDialog.getLatestDialog().findViewById(com.brain.cat.R.id.ew_policy_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.brain.cat.R.id.ew_policy_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertFalse(IxtafenSdk.isAgreePrivacy());
    }

    @Test
    public void pauseAndResumeReachTheTrackersAndDestroyUnbindsTheBridge() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        // With consent already given, start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        Adjust.CALLS.clear();

        controller.pause();
        // Reading the last entry shows each lifecycle step is forwarded at once, not batched.
        assertEquals("onPause", Adjust.CALLS.get(Adjust.CALLS.size() - 1));
        controller.resume();
        assertEquals("onResume", Adjust.CALLS.get(Adjust.CALLS.size() - 1));

        // Destroy must clear the bridge's static activity reference, or it would keep pointing at
        // a dead screen.
        controller.pause().stop().destroy();
        assertNull(bound());
    }

    @Test
    public void appReadyFadesTheOverlayAndRestoresRemoveAds() {
        // The store is reset, given the noads product and marked paid, so buying it succeeds
        // immediately.
        StoreTestAccess.reset();
        BillingStore.addProduct("noads", "inapp", "$1.99", 1990000, "USD", "Remove ads");
        StoreTestAccess.markPaid("noads");
        MainActivity activity = start(true).get();
        UnityBridge.buyInAppProduct("noads");
        shadowOf(Looper.getMainLooper()).idle();
        // The flag and SENT are cleared after the purchase, so the remove_ad message checked below
        // is sent by onGameShowResult itself.
        AdConfig.GAME_BUG_IN_APP_REMOVE_BANNER_AD.setValue(false);
        UnityPlayer.SENT.clear();

        UnityBridge.onGameShowResult();
        // 500 ms lets the overlay fade finish and the overlay be removed, taking the root from
        // three children to two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, root.getChildCount());
        assertTrue(UnityBridge.isRemoveAd());
        assertTrue(UnityPlayer.SENT.contains("NativeBridgeManager|OnReceiveMessage|{\"onlyTag\":\"remove_ad\"}"));
        assertFalse(UnityBridge.isShowBanner());
    }

    /**
     * mMainActivity is static, hence the null receiver; setAccessible is needed because the field
     * is not public.
     */
    private static Object bound() throws Exception {
        Field field = UnityBridge.class.getDeclaredField("mMainActivity");
        field.setAccessible(true);
        return field.get(null);
    }
}
