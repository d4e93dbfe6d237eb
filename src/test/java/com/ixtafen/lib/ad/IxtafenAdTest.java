/*
 * Drives the ad module end to end under Robolectric, showing a banner, a rewarded video and an
 * interstitial through the MAX views. A sys.ad message listener records what the module broadcasts
 * into bus, and an IAdController records the show and close notices it receives into policy. The
 * final assertions check both lists. Setup runs in a fixed order: status handlers, init, the
 * controller, then ActivityStack and IxtafenAd lifecycle calls for one activity. The main looper
 * is idled after steps that post work, and the test ends by undoing the lifecycle and clearing the
 * controller.
 */
package com.ixtafen.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.ixtafen.lib.ad.controller.IAdController;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.ad.manager.ActivityStack;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.message.Message;
import com.ixtafen.lib.message.MessageBus;
import com.ixtafen.lib.message.MessageListener;
import com.ixtafen.lib.status.StatusHandlerRegistry;
import com.ixtafen.policy.dialog.NetworkErrorDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxtafenAdTest {
    /**
     * Each entry is a sys.ad message name and its ad_type joined by a space, such as "ad_show
     * video"; the listener that fills it is registered in the test.
     */
    private final List<String> bus = new ArrayList<>();
    /**
     * Filled only by the controller below, in the order the ad module calls onAdShow and
     * onAdClose.
     */
    private final List<String> policy = new ArrayList<>();
    /**
     * Starts false, so the first interstitial request is refused; the test sets it to true before
     * the second request.
     */
    private boolean allowInterstitial;

    /** A policy that answers interstitials as the test says and notes what it is told. */
    private final IAdController controller = new IAdController() {
        @Override
        public String onGetConfigJson() {
            return null;
        }

        @Override
        public boolean canShowInterstitial(SceneInfo sceneInfo) {
            return allowInterstitial;
        }

        @Override
        public void onAdShow(AdInfo info) {
            policy.add("show " + info.getType());
        }

        @Override
        public void onAdClose(AdInfo info) {
            policy.add("close " + info.getType());
        }
    };

    /**
     * Robolectric's paused main looper holds posted tasks until idled, so callbacks and view
     * changes the ad module posts only happen after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Relies on the shown ad being the most recent dialog and having a view with
     * android.R.id.closeButton; idling afterwards lets the close callbacks run.
     */
    private static void closeShownAd() {
        ShadowDialog.getLatestDialog().findViewById(android.R.id.closeButton).performClick();
        idle();
    }

    @Test
    public void bannerVideoAndInterstitialThroughMax() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before init and before any ad call, so every sys.ad message from this test is
        // captured.
        MessageBus.register(new MessageListener() {
            @Override
            public String onGetNameSpace() {
                return "sys.ad";
            }

            @Override
            public void onReceive(Message message) {
                bus.add(message.getName() + " " + message.getString("ad_type"));
            }
        });
        // as IxtafenSdk does: status handlers, init, then the activity's lifecycle
        StatusHandlerRegistry.registerAll();
        IxtafenAd.init(app);
        IxtafenAd.setAdController(controller);
        // ActivityStack is told of each lifecycle step before IxtafenAd, matching the order in the
        // comment above.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityStack.onCreate(activity);
        IxtafenAd.onCreate(activity);
        ActivityStack.onResume(activity);
        IxtafenAd.onResume(activity);
        idle();
        assertTrue(IxtafenAd.isInit());

        // banner into the game's container, its height, and hidden again
        FrameLayout container = new FrameLayout(activity);
        assertTrue(IxtafenAd.showBanner(activity, container));
        idle();
        assertTrue(container.getChildAt(0) instanceof MaxAdView);
        // The expected height is 50 dp converted with the same AppLovin helper, so the check holds
        // at any screen density.
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 50), IxtafenAd.getBannerHeight(activity));
        IxtafenAd.hideBanner(activity);
        assertEquals(0, container.getChildCount());

        // rewarded video: the caller's listener gets the show, the reward and the close (SDKEasy
        // refuses a video asked for within 800 ms of the one before, which may be another test's)
        Thread.sleep(800);
        List<String> events = new ArrayList<>();
        assertTrue(IxtafenAd.hasVideo(activity));
        assertTrue(IxtafenAd.showVideo(activity, new SceneInfo.Builder().setAdId("level_5").build(), new AdListener<AdInfo>() {
            @Override
            public void onImpression(AdInfo adInfo) {
                events.add("show " + adInfo.getSceneInfo().getAdId());
            }

            @Override
            public void onReward(AdInfo adInfo) {
                events.add("reward");
            }

            @Override
            public void onClosed(AdInfo adInfo) {
                events.add("close");
            }
        }));
        // while it is on screen no second one is offered; with network checking on, the failed
        // show opens the policy module's network dialog
        Dialog adScreen = ShadowDialog.getLatestDialog();
        // The ad screen is captured before the network dialog opens, because the later close click
        // must reach the ad screen and not the newest dialog.
        assertFalse(IxtafenAd.hasVideo(activity));
        // Network checking is switched on only around the refused second request, so later calls
        // open no network dialog.
        IxtafenSdk2.getConfig().setIsAutoCheckNetwork(true);
        assertFalse(IxtafenAd.showVideo(activity, new SceneInfo(), new AdListener<AdInfo>() {
        }));
        IxtafenSdk2.getConfig().setIsAutoCheckNetwork(false);
        Dialog networkDialog = ShadowDialog.getLatestDialog();
        assertTrue(networkDialog instanceof NetworkErrorDialog && networkDialog.isShowing());
        networkDialog.dismiss();
        // Closing the first video is what delivers the reward and close events; after it, hasVideo
        // is true again.
        adScreen.findViewById(android.R.id.closeButton).performClick();
        idle();
        assertEquals(List.of("show level_5", "reward", "close"), events);
        assertTrue(IxtafenAd.hasVideo(activity));

        // interstitial: the policy refuses, then allows; it is told of the show and the close
        assertFalse(IxtafenAd.showInterstitial(activity));
        allowInterstitial = true;
        assertTrue(IxtafenAd.showInterstitial(activity));
        closeShownAd();
        // The exact sequence shows the refused video and the refused interstitial told the
        // controller nothing, and that the banner's show is reported as type banner.
        assertEquals(List.of("show banner", "show video", "close video", "show interstitial", "close interstitial"), policy);
        // containsAll ignores order and extra entries, so banner messages or messages from other
        // tests in the same process do not break the check.
        assertTrue(bus.containsAll(List.of("ad_call video", "ad_show video", "ad_rewarded video", "ad_close video",
                "ad_revenue video", "ad_call interstitial", "ad_show interstitial", "ad_close interstitial")));

        // Undoes the setup in reverse and clears the controller, so later tests do not reach this
        // test's policy.
        IxtafenAd.onDestroy(activity);
        ActivityStack.onDestroy(activity);
        IxtafenAd.setAdController(null);
    }
}
