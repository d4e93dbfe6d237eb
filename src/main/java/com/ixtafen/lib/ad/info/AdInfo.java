/*
 * Mutable record for a single ad: the platform and code it came from, its id, type and scene, the
 * revenue it earned with its currency, an SDK object held without a specific type, and string
 * extras. It is filled through the setters and putData and read back through the matching getters.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.ad.anno.AdType;

import java.util.HashMap;
import java.util.Map;

public class AdInfo {
    private String platform;
    private String code;

    private String adId;
    private String revenueCurrencyCode;
    /**
     * Stays 0 until setRevenuePrice is called, so unreported revenue reads as zero rather than as
     * unset.
     */
    private double revenuePrice = 0;
    @AdType
    private String type;
    private Object object;
    private SceneInfo sceneInfo;
    /**
     * putData never stores null values, so getData returning null means the key is absent.
     */
    private Map<String, String> data = new HashMap<>();

    public String getAdId() {
        return adId;
    }

    public String getCode() {
        return code;
    }

    public String getData(String key) {
        return data.get(key);
    }

    public Object getObject() {
        return object;
    }

    public String getPlatform() {
        return platform;
    }

    public String getRevenueCurrencyCode() {
        return revenueCurrencyCode;
    }

    public double getRevenuePrice() {
        return revenuePrice;
    }

    public SceneInfo getSceneInfo() {
        return sceneInfo;
    }

    public String getType() {
        return type;
    }

    /**
     * A null value is ignored and any earlier value for the key stays, e.g. putData("k", "a") then
     * putData("k", null) leaves "a".
     */
    public void putData(String key, String data) {
        if (data == null) {
            return;
        }
        this.data.put(key, data);
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setRevenueCurrencyCode(String revenueCurrencyCode) {
        this.revenueCurrencyCode = revenueCurrencyCode;
    }

    public void setRevenuePrice(double revenuePrice) {
        this.revenuePrice = revenuePrice;
    }

    public void setSceneInfo(SceneInfo sceneInfo) {
        this.sceneInfo = sceneInfo;
    }

    public void setType(String type) {
        this.type = type;
    }
}
