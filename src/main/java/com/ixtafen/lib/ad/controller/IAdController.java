/*
 * Each default method passes this controller, plus any scene or ad info it was given, to the
 * static method of the same role in AdControllerDefaults. An implementation therefore overrides
 * only the checks and callbacks it wants to change, and keeps the shared behaviour for the rest.
 */
package com.ixtafen.lib.ad.controller;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * The ad policy IxtafenAd asks before each show and tells of each shown and closed ad. The
 * defaults (AdControllerDefaults) allow everything.
 */
public interface IAdController {
    default boolean onCheck() {
        return AdControllerDefaults.defaultCheck(this);
    }

    default String onGetExplain() {
        return AdControllerDefaults.defaultExplain(this);
    }

    /**
     * This is the only method without a default, so every controller must supply its config JSON.
     * Because it is the single abstract method, a lambda that returns the JSON is a complete
     * controller.
     */
    String onGetConfigJson();

    default boolean canCloseBanner() {
        return AdControllerDefaults.defaultCanCloseBanner(this);
    }

    default boolean canShowBanner(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowBanner(this, sceneInfo);
    }

    default boolean canShowInterstitial(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowInterstitial(this, sceneInfo);
    }

    default boolean canShowInterstitialVideo(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowInterstitialVideo(this, sceneInfo);
    }

    default boolean canShowSplash(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowSplash(this, sceneInfo);
    }

    default boolean canShowVideo(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowVideo(this, sceneInfo);
    }

    default boolean canShowNative(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowNative(this, sceneInfo);
    }

    default void onAdShow(AdInfo info) {
        AdControllerDefaults.defaultOnAdShow(this, info);
    }

    default void onAdClose(AdInfo info) {
        AdControllerDefaults.defaultOnAdClose(this, info);
    }
}
