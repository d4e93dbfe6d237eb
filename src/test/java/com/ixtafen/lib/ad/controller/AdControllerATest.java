/*
 * Checks AdControllerA's interstitial rules: a minimum level, a cooldown before the first
 * interstitial, a cooldown after each close, and a step that skips requests. Each test builds a
 * controller from a default config with chosen cooldown values and sets the level field the
 * controller reads. The controller is then fed canShow queries and show/close notices in the order
 * the ad module would send them.
 */
package com.ixtafen.lib.ad.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdControllerATest {
    /**
     * Read by onGetLevelNum on every query, so a test can change the level between calls.
     */
    private int level;

    /** Built as MainApplication builds its controller, with the cooldowns given. */
    private AdControllerA controller(int firstCd, int cd, int step) {
        // offset is always 1, and the first test expects a refusal at level 0.
        return new AdControllerA() {
            @Override
            public CtrlConfig onGetDefConfig() {
                CtrlConfig config = new CtrlConfig();
                config.insCtrl.firstCdTime = firstCd;
                config.insCtrl.cdTime = cd;
                config.insCtrl.offset = 1;
                config.insCtrl.step = step;
                return config;
            }

            @Override
            public int onGetLevelNum() {
                return level;
            }
        };
    }

    /**
     * Only the type is set, which is enough for onAdShow and onAdClose to tell an interstitial
     * apart.
     */
    private static AdInfo ad(String type) {
        AdInfo info = new AdInfo();
        info.setType(type);
        return info;
    }

    @Test
    public void levelOffsetAndFirstCooldownHoldInterstitialsBack() {
        // With a 60 s first cooldown, level 3 is still refused right after creation; video and
        // banner are not held back.
        AdControllerA controller = controller(60, 60, 0);
        SceneInfo scene = new SceneInfo();
        level = 0;
        assertFalse(controller.canShowInterstitial(scene)); // before the first level is done
        level = 3;
        assertFalse(controller.canShowInterstitial(scene)); // within the first 60 s
        assertTrue(controller.canShowVideo(scene));
        assertTrue(controller.canShowBanner(scene));
    }

    @Test
    public void closedInterstitialRestartsCooldownAndStepSkipsNext() throws InterruptedException {
        // No first cooldown, a 1 s cooldown after a close, and step 1. The first request at level
        // 2 passes, and the request right after the close is refused.
        AdControllerA controller = controller(0, 1, 1);
        SceneInfo scene = new SceneInfo();
        level = 2;
        assertTrue(controller.canShowInterstitial(scene));
        controller.onAdShow(ad("interstitial"));
        controller.onAdClose(ad("interstitial"));
        assertFalse(controller.canShowInterstitial(scene)); // step: the next one is skipped
        // Waits 1.1 s, just past the 1 s cooldown, so only the cooldown and the used skip decide
        // the next answer.
        Thread.sleep(1100);
        assertTrue(controller.canShowInterstitial(scene)); // cooldown over, skip used up
    }
}
