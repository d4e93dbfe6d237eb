package com.ixtafen.lib.ad.manager;

import android.view.ViewGroup;

import com.ixtafen.lib.ad.AdListener;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The ads being shown, by key (an ad type, or "banner_" plus the activity's id): the scene, the
 * caller's listener and, for banners, the container.
 */
public class AdHolder {
    private static final Map<String, AdHolder> holders = new HashMap<>();

    private final SceneInfo sceneInfo;
    private final AdListener<AdInfo> listener;
    private ViewGroup container;

    private AdHolder(SceneInfo sceneInfo, AdListener<AdInfo> listener) {
        this.sceneInfo = sceneInfo;
        this.listener = listener;
    }

    /** Replaces any holder already under the key. */
    public static synchronized AdHolder register(String key, SceneInfo sceneInfo, AdListener<AdInfo> listener) {
        AdHolder holder = new AdHolder(sceneInfo, listener);
        holders.put(key, holder);
        return holder;
    }

    public static synchronized void unregister(String key) {
        holders.remove(key);
    }

    public static synchronized AdHolder get(String key) {
        return holders.get(key);
    }

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public AdListener<AdInfo> getListener() {
        return listener;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }
}
