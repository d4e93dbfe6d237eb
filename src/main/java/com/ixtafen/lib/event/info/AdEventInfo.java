/*
 * Holds the fields of one ad event and turns them into a Firebase-style Bundle. Only the nested
 * Builder fills the fields. build() hands back the same instance the setters write to.
 */
package com.ixtafen.lib.event.info;

import android.os.Bundle;

import com.ixtafen.lib.core.IxtafenSdk2;

public class AdEventInfo {
    public final String eventName;
    String adUnit;
    String adProvider;
    /**
     * Defaults to the SDK's ad platform when the object is created; setAdMediation can replace it.
     */
    String adMediation = IxtafenSdk2.getAdPlatform();
    String adType;
    String adId;
    String flags;
    double revenue;

    public AdEventInfo(String eventName) {
        this.eventName = eventName;
    }

    /**
     * Omits null or empty strings and any revenue that is not positive. Example: a builder given
     * only setAdType("banner") gives ad_type plus ad_mediation, if the platform is non-empty, and
     * no revenue.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        if (adId != null && !adId.isEmpty()) {
            bundle.putString("ad_id", adId);
        }
        if (adType != null && !adType.isEmpty()) {
            bundle.putString("ad_type", adType);
        }
        if (adProvider != null && !adProvider.isEmpty()) {
            bundle.putString("ad_provider", adProvider);
        }
        if (adUnit != null && !adUnit.isEmpty()) {
            bundle.putString("ad_unit", adUnit);
        }
        if (flags != null && !flags.isEmpty()) {
            bundle.putString("flags", flags);
        }
        if (adMediation != null && !adMediation.isEmpty()) {
            bundle.putString("ad_mediation", adMediation);
        }
        if (revenue > 0) {
            bundle.putDouble("revenue", revenue);
        }
        return bundle;
    }

    public static class Builder {
        private final AdEventInfo adEventInfo;

        public Builder(String eventName) {
            adEventInfo = new AdEventInfo(eventName);
        }

        /**
         * Returns the instance itself, not a copy. Setters called after build still change the
         * returned object.
         */
        public AdEventInfo build() {
            return adEventInfo;
        }

        public Builder setAdId(String adId) {
            adEventInfo.adId = adId;
            return this;
        }

        public Builder setAdMediation(String adMediation) {
            adEventInfo.adMediation = adMediation;
            return this;
        }

        public Builder setAdProvider(String adProvider) {
            adEventInfo.adProvider = adProvider;
            return this;
        }

        public Builder setAdType(String adType) {
            adEventInfo.adType = adType;
            return this;
        }

        public Builder setAdUnit(String adUnit) {
            adEventInfo.adUnit = adUnit;
            return this;
        }

        /**
         * A null flag is ignored, so the earlier value stays. Any non-null value replaces it.
         */
        public Builder setFlags(String flags) {
            if (flags != null) {
                adEventInfo.flags = flags;
            }
            return this;
        }

        /**
         * Replaces any flags set before with has_ad or no_ad.
         */
        public Builder setHasAd(boolean hasAd) {
            if (hasAd) {
                setFlags("has_ad");
            } else {
                setFlags("no_ad");
            }
            return this;
        }

        public Builder setRevenue(double revenue) {
            // Zero or negative revenue is ignored, so revenue stays 0 and toBundle leaves it out.
            if (revenue > 0) {
                adEventInfo.revenue = revenue;
            }
            return this;
        }
    }
}
