/*
 * Describes one ad platform and the ad units configured for it. A static factory creates an
 * instance tagged with a fixed platform name. Then addAdUnit appends units of a given ad type,
 * optionally with a placement code, and each call returns the new unit so its parameters can be
 * set. allUnit exposes the list in insertion order.
 */
package com.ixtafen.lib.ad.info;

import com.ixtafen.lib.ad.anno.AdType;

import java.util.ArrayList;
import java.util.List;

public class AdPlatformInfo {
    /**
     * Public and mutable; it stays "empty" when the instance is built with the constructor rather
     * than a factory.
     */
    public String platform = "empty";
    private final List<AdUnit> unitList = new ArrayList<>();

    public static AdPlatformInfo toHuawei() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "huawei";
        return platformInfo;
    }

    public static AdPlatformInfo toMax() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "max";
        return platformInfo;
    }

    public static AdPlatformInfo toMi() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "mi";
        return platformInfo;
    }

    public static AdPlatformInfo toOppo() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "oppo";
        return platformInfo;
    }

    public static AdPlatformInfo toQixun() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "qixun";
        return platformInfo;
    }

    public static AdPlatformInfo toTopOn() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "topOn";
        return platformInfo;
    }

    public static AdPlatformInfo toVivo() {
        AdPlatformInfo platformInfo = new AdPlatformInfo();
        platformInfo.platform = "vivo";
        return platformInfo;
    }

    /**
     * Appends without checking for duplicates, so two calls with the same type yield two units;
     * the unit keeps AdUnit's default empty code.
     */
    public AdUnit addAdUnit(@AdType String adType) {
        AdUnit adUnit = new AdUnit();
        adUnit.type = adType;
        unitList.add(adUnit);
        return adUnit;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this platform's units.
     */
    public List<AdUnit> allUnit() {
        return unitList;
    }

    /**
     * Same as the one-argument overload, but also sets the unit's code to adCode.
     */
    public AdUnit addAdUnit(@AdType String adType, String adCode) {
        AdUnit adUnit = new AdUnit();
        adUnit.type = adType;
        adUnit.code = adCode;
        unitList.add(adUnit);
        return adUnit;
    }
}
