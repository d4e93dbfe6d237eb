/*
 * An IAdController without limits: each method but onGetConfigJson forwards to the matching
 * AdControllerDefaults fallback, so every ad may show, banner closing is refused and show and
 * close events are ignored. It keeps no state, so calls need no particular order.
 */
package com.ixtafen.lib.ad.controller;

import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

/**
 * 默认的广告控制策略
 */
public class AdControllerEmpty implements IAdController {

    @Override
    public boolean onCheck() {
        // Always passes, as there is no config to load.
        return AdControllerDefaults.defaultCheck(this);
    }

    @Override
    public String onGetConfigJson() {
        // Supplies no config JSON; nothing in this class reads one.
        return null;
    }

    @Override
    public String onGetExplain() {
        return AdControllerDefaults.defaultExplain(this);
    }

    @Override
    public boolean canCloseBanner() {
        // False: this strategy never offers a banner close.
        return AdControllerDefaults.defaultCanCloseBanner(this);
    }

    @Override
    public boolean canShowBanner(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowBanner(this, sceneInfo);
    }

    @Override
    public boolean canShowInterstitial(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowInterstitial(this, sceneInfo);
    }

    @Override
    public boolean canShowInterstitialVideo(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowInterstitialVideo(this, sceneInfo);
    }

    @Override
    public boolean canShowSplash(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowSplash(this, sceneInfo);
    }

    @Override
    public boolean canShowVideo(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowVideo(this, sceneInfo);
    }

    @Override
    public boolean canShowNative(SceneInfo sceneInfo) {
        return AdControllerDefaults.defaultCanShowNative(this, sceneInfo);
    }

    @Override
    public void onAdClose(AdInfo info) {
        AdControllerDefaults.defaultOnAdClose(this, info);
    }

    @Override
    public void onAdShow(AdInfo info) {
        // The show event is dropped; nothing is counted.
        AdControllerDefaults.defaultOnAdShow(this, info);
    }
}
