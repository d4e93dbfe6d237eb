/*
 * Checks SDK core set-up. The settings MainActivity makes on SdkLocalConfig and IxtafenSdk2 must
 * read back after init. SdkAvailability must report an SDK enabled only when its class is present
 * and its switch is on. StatsTracker must keep first-launch data across instances that share
 * stored state. Tests change the shared static config, and each restores the channel or cloud
 * switch it changed.
 */
package com.ixtafen.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.sdk.SdkAvailability;
import com.ixtafen.lib.core.stats.StatsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The settings MainActivity.initSdk makes are the ones read after init. */
    @Test
    public void configAsMainActivitySetsItIsReadAfterInit() {
        SdkLocalConfig config = IxtafenSdk2.getConfig();
        config.setAdjustKey("adjust-token");
        config.setChannel("googleplay");
        config.setInChina(false);
        config.setDebug(true);
        config.setAutoEvent(true);
        // The plugin switches are chained on one object, and later queries read their state
        // through getPluginConfig.
        config.getPluginConfig().experiment(true).ads(true).cloud(true).browse(false).billing(true).monitor(true);
        IxtafenSdk2.setConfigMode("firebase");
        // The condition provider always answers true.
        IxtafenSdk2.setConditionProvider(() -> true);
        IxtafenSdk2.init(context);
        // The local config is initialised after the SDK, in the order the assertions below are
        // written against.
        config.init(context);

        assertTrue(IxtafenSdk2.isDebug());
        assertFalse(IxtafenSdk2.isInChina());
        assertEquals("firebase", IxtafenSdk2.getConfigMode());
        assertEquals("googleplay", IxtafenSdk2.getChannel());
        assertTrue(SdkAvailability.isAutoEventEnabled());
        assertTrue(SdkAvailability.isFirebaseRemoteConfigEnabled());
        assertTrue(config.getPluginConfig().isBillingEnabled());
        assertTrue(config.getPluginConfig().isYfDataEnabled());
        assertTrue(config.getPluginConfig().isAdjustEnabled());
    }

    /** Presence checks probe the class path; an SDK is enabled only with its class and its switch. */
    @Test
    public void presenceChecksNeedTheClassAndTheSwitch() {
        // Umeng config counts as enabled with cloud on and the Umeng switch set.
        IxtafenSdk2.getConfig().getPluginConfig().cloud(true).setUmeng(true);
        assertTrue(SdkAvailability.isUmengConfigEnabled());
        assertTrue(SdkAvailability.isAgConnectAvailable());
        // Available only when the Huawei ads classes are on the test class path, which this
        // expects them not to be.
        assertFalse(SdkAvailability.isHuaweiAdsAvailable());
        // With cloud off, Firebase Remote Config is still available by its class but not enabled;
        // the next line turns cloud back on for later tests.
        IxtafenSdk2.getConfig().getPluginConfig().cloud(false);
        assertTrue(SdkAvailability.isFirebaseRemoteConfigAvailable());
        assertFalse(SdkAvailability.isFirebaseRemoteConfigEnabled());
        IxtafenSdk2.getConfig().getPluginConfig().cloud(true);
    }

    /** The first channel and version stay those of the first launch; the current channel follows the config. */
    @Test
    public void installStatsKeepTheFirstLaunch() throws Exception {
        IxtafenSdk2.setConditionProvider(() -> true);
        IxtafenSdk2.getConfig().setChannel("googleplay");
        IxtafenSdk2.init(context);
        // IxtafenSdk2 starts once per process (an earlier test class may have started it): this
        // test's first launch is a tracker of its own.
        StatsTracker first = new StatsTracker();
        // A first launch stored by an earlier run may already exist, so the test compares with
        // this tracker's value and not with a literal channel.
        first.init(context, true);
        String firstChannel = first.getFirstChannel();

        IxtafenSdk2.getConfig().setChannel("other-store");
        StatsTracker later = new StatsTracker();
        later.init(context, true);

        // Changing the channel to other-store leaves the first channel, uuid and first date
        // unchanged, while the current channel follows the config.
        assertEquals(firstChannel, later.getFirstChannel());
        assertEquals("other-store", later.getCurrentChannel());
        assertEquals(first.getUuid(), later.getUuid());
        assertEquals(first.getFirstDate(), later.getFirstDate());
        String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        assertEquals(versionName, later.getCurrentVersionName());
        assertTrue(later.isFirstVersion());
        // Both trackers run on the same day, so there is 1 active day and 0 days since the first
        // launch.
        assertEquals(1, later.getActiveDays());
        assertEquals(0, later.getDaysSinceFirst());
        // Restores the channel that other tests in this class expect.
        IxtafenSdk2.getConfig().setChannel("googleplay");
    }
}
