/*
 * Static fallbacks for IAdController methods; each takes the controller but does not use it. The
 * show checks and the basic check return true, the explanation is an empty string, banner closing
 * returns false, and the show and close hooks do nothing.
 */
package com.ixtafen.lib.ad.controller;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

public final class AdControllerDefaults {

    public static boolean defaultCheck(IAdController controller) {
        return true;
    }

    public static String defaultExplain(IAdController controller) {
        return "";
    }

    /**
     * Banner closing is the one permission refused by default.
     */
    public static boolean defaultCanCloseBanner(IAdController controller) {
        return false;
    }

    public static boolean defaultCanShowBanner(IAdController controller, SceneInfo sceneInfo) {
        return true;
    }

    public static boolean defaultCanShowInterstitial(IAdController controller, SceneInfo sceneInfo) {
        return true;
    }

    public static boolean defaultCanShowInterstitialVideo(IAdController controller, SceneInfo sceneInfo) {
        return true;
    }

    public static boolean defaultCanShowSplash(IAdController controller, SceneInfo sceneInfo) {
        return true;
    }

    public static boolean defaultCanShowVideo(IAdController controller, SceneInfo sceneInfo) {
        return true;
    }

    public static boolean defaultCanShowNative(IAdController controller, SceneInfo sceneInfo) {
        return true;
    }

    /**
     * No state is kept, so close and show events have no effect.
     */
    public static void defaultOnAdClose(IAdController controller, AdInfo info) {

    }

    public static void defaultOnAdShow(IAdController controller, AdInfo info) {

    }
}
