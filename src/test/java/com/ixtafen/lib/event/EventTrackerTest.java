/*
 * Tests EventTracker's routing of game, ad, pay and item events to Adjust, Firebase, Umeng and the
 * YF data agent. Each SDK's recorded CALLS list or user-property map is checked. Before each test,
 * startTracking sets debug config, keys and platform switches, initialises the tracker and
 * attaches an activity. Adjust and Firebase calls arrive through an executor, so await polls for
 * them; Umeng and YF calls are asserted directly. Global properties set by one event persist into
 * later events until cleared with null.
 */
package com.ixtafen.lib.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.fineboost.sdk.dataacqu.YFDataAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixtafen.lib.console.IxtafenConsole;
import com.ixtafen.lib.console.info.CheckStatus;
import com.ixtafen.lib.core.IxtafenSdk2;
import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.event.info.AdEventInfo;
import com.ixtafen.lib.event.info.PayEventInfo;
import com.ixtafen.lib.event.utils.CheckListUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {
    private Activity activity;

    /** What MainActivity.initSdk and IxtafenSdk set up before the game runs (debug build). */
    public static Activity startTracking() {
        SdkLocalConfig config = IxtafenSdk2.getConfig();
        config.setDebug(true);
        config.setChannel("googleplay");
        config.setAdjustKey("adjust-token");
        config.setUmengKey("umeng-key");
        // Turns on all four platforms that these tests expect calls for.
        config.getPluginConfig().setUmeng(true).setAdjust(true).setFirebase(true).setYfEvent(true);
        EventTracker.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventTracker.initAnalyticsOnActivity(activity);
        return activity;
    }

    /** Waits for the SDK executor to hand a call to the stand-in. */
    public static void await(List<String> calls, String line) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.contains(line); i++) {
            Thread.sleep(10);
        }
        assertTrue(line + " in " + calls, calls.contains(line));
    }

    @Before
    public void setUp() {
        activity = startTracking();
    }

    /** UnityBridge.yifanEvent: pairs become the event's map; area_id/scene_id/pos become global. */
    private void yifanEvent(String eventId, String params) {
        // Items alternate key and value, so "stage,7,pos,p9" gives stage=7 and pos=p9. An odd
        // count throws at split[i + 1].
        String[] split = params.split(",");
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < split.length; i += 2) {
            map.put(split[i], split[i + 1]);
            // Only these three keys also become global properties, so later events carry them.
            if ("area_id".equals(split[i]) || "scene_id".equals(split[i]) || "pos".equals(split[i])) {
                EventTracker.setGlobalProperty(split[i], split[i + 1]);
            }
        }
        EventTracker.logYifanEvent(eventId, map);
        // The same map goes to YF data and to Umeng, so the event is recorded on both platforms.
        EventTracker.logUmengEvent(activity, eventId, map);
    }

    @Test
    public void gameEventsReachTheirPlatforms() throws Exception {
        EventTracker.logAdjustEvent("lvl5tk");
        // Adjust and Firebase are awaited because their calls are made on the SDK executor.
        await(Adjust.CALLS, "trackEvent lvl5tk");

        Bundle bundle = new Bundle();
        bundle.putString("level", "3");
        EventTracker.logFirebaseEvent(activity, "level_up", bundle);
        await(FirebaseAnalytics.CALLS, "logEvent level_up {level=3}");

        // A null map gives a plain onEvent; a map gives onEventObject.
        EventTracker.logUmengEvent(activity, "game_start", null);
        Map<String, Object> map = new HashMap<>();
        map.put("level", "3");
        EventTracker.logUmengEvent(activity, "game_win", map);
        assertTrue(MobclickAgent.CALLS.contains("onEvent game_start"));
        assertTrue(MobclickAgent.CALLS.contains("onEventObject game_win {level=3}"));

        yifanEvent("stage_enter", "area_id,a1,scene_id,s2,pos,p3,stage,7");
        assertTrue(YFDataAgent.CALLS.contains("trackEvents stage_enter {area_id=a1, pos=p3, scene_id=s2, stage=7}"));
        assertTrue(MobclickAgent.CALLS.contains("onEventObject stage_enter {area_id=a1, pos=p3, scene_id=s2, stage=7}"));
        // later events carry the global properties; the event's own value wins
        yifanEvent("stage_leave", "stage,7,pos,p9");
        // pos p9 from the event replaces the global p3, while area_id a1 and scene_id s2 still
        // come from the globals.
        assertTrue(YFDataAgent.CALLS.contains("trackEvents stage_leave {area_id=a1, pos=p9, scene_id=s2, stage=7}"));
        // Setting null removes each global so later tests do not inherit them.
        EventTracker.setGlobalProperty("area_id", null);
        EventTracker.setGlobalProperty("scene_id", null);
        EventTracker.setGlobalProperty("pos", null);
    }

    @Test
    public void adPayAndItemEventsGoToYifanWithTheirParameters() {
        EventTracker.logAdEvent(new AdEventInfo.Builder("ad_call").setAdType("interstitial").setFlags("cd").build());
        // ad_mediation=Other appears even though the builder never set a mediation.
        assertTrue(YFDataAgent.CALLS.contains("trackEvents ad_call {ad_mediation=Other, ad_type=interstitial, flags=cd}"));
        EventTracker.logPayEvent(new PayEventInfo("pay_success", "noads"));
        assertTrue(YFDataAgent.CALLS.contains("trackEvents pay_success {item_id=noads}"));
        // blank ids are left out
        EventTracker.logItemEvent("pay_start", "gem_pack", null);
        assertTrue(YFDataAgent.CALLS.contains("trackEvents pay_start {item_id=gem_pack}"));
        EventTracker.logEventWithCommonParams("popup_window", null);
        // With no parameters the event is still sent, with an empty map.
        assertTrue(YFDataAgent.CALLS.contains("trackEvents popup_window {}"));
    }

    @Test
    public void userPropertySetOnceKeepsTheFirstValue() {
        EventTracker.setUserProperty("vip_level", 1);
        EventTracker.setUserProperty("vip_level", 2);
        EventTracker.setUserPropertyOnce("first_channel", "googleplay");
        EventTracker.setUserPropertyOnce("first_channel", "other-store");
        // The second plain set replaces 1 with 2, while the second set-once call leaves googleplay
        // in place.
        assertEquals(2, YFDataAgent.USER_PROPERTIES.get("vip_level"));
        assertEquals("googleplay", YFDataAgent.USER_PROPERTIES.get("first_channel"));
        // Adjust's attribution arrives after its start
        assertEquals("Organic", YFDataAgent.USER_PROPERTIES.get("adjust_tracker_name"));
    }

    @Test
    public void initRegistersWithTheConsoleAndLifecycleReachesTheSdks() {
        // Plugins are keyed by activity class name and carry a display name.
        assertEquals("埋点统计", IxtafenConsole.getAllPlugin().get("IIxtafenEventActivity").name);
        assertEquals("埋点检查", IxtafenConsole.getAllPlugin().get("IIxtafenEventCheckedActivity").name);
        assertTrue(IxtafenConsole.getAllSystemService().containsKey("event"));
        assertEquals(1, IxtafenConsole.getAllSystemService().get("analysis").onGetStatus().getState());
        assertTrue(UMConfigure.CALLS.stream().anyMatch(call -> call.startsWith("init umeng-key ")));

        EventTracker.onActivityResumed(activity);
        EventTracker.onActivityPaused(activity);
        List<String> adjust = Adjust.CALLS;
        // Resume then pause must be the last two Adjust calls, in that order.
        assertEquals("onPause", adjust.get(adjust.size() - 1));
        assertEquals("onResume", adjust.get(adjust.size() - 2));
        List<String> umeng = MobclickAgent.CALLS;
        assertEquals("onPause Activity", umeng.get(umeng.size() - 1));
    }

    /** Check-list rules: seen and right = 1, seen and wrong = 2, never seen = 0. */
    @Test
    public void checkListRulesPassFailOrStayUnseen() {
        // Logged with an empty item id, which the check list marks as state 2, seen and wrong.
        EventTracker.logItemEvent("pay_start", "", "order-1");
        Map<String, Object> map = new HashMap<>();
        // the video-ad rule is not about a banner, which has no ad id
        map.put("ad_type", "banner");
        EventTracker.logYifanEvent("ad_show", map);
        map.put("ad_type", "video");
        map.put("ad_id", "video_1");
        EventTracker.logYifanEvent("ad_show", map);
        map.put("adEvent", "AdReward");
        EventTracker.logYifanEvent("ad_ok", map);

        Map<String, Integer> states = new HashMap<>();
        // Reads the first registered check list and maps each rule's name to its state.
        for (CheckStatus status : IxtafenConsole.getAllCheckList().get(0).onGetStatus()) {
            states.put(status.getName(), status.getState());
        }
        assertEquals(Integer.valueOf(2), states.get("内购开始"));
        assertEquals(Integer.valueOf(1), states.get("视频广告展示"));
        assertEquals(Integer.valueOf(1), states.get("视频广告奖励"));
        // No revenue event was logged, so its rule stays 0, never seen.
        assertEquals(Integer.valueOf(0), states.get("广告收益"));
        // a revenue of 1 or more is out of range
        Map<String, Object> revenue = new HashMap<>();
        revenue.put("value", 1.5);
        revenue.put("currency", "USD");
        // check is called directly, bypassing event logging, with a revenue of 1.5.
        assertFalse(CheckListUtil.check("Total_Ads_Revenue_01", revenue));
    }
}
