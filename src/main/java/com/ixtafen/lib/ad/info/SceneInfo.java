package com.ixtafen.lib.ad.info;

/**
 * Where an ad is asked for: the game's scene and ad position. A mustBe scene is shown whatever the
 * ad controller says.
 */
public class SceneInfo {
    private String sceneId = "";
    private String adId = "";
    private boolean mustBe;

    public String getSceneId() {
        return sceneId;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isMustBe() {
        return mustBe;
    }

    public static class Builder {
        private final SceneInfo info = new SceneInfo();

        public Builder setAdId(String adId) {
            info.adId = adId == null ? "" : adId;
            return this;
        }

        public SceneInfo build() {
            return info;
        }
    }
}
